/*
 * Records a voice clip to a local file, lets the user play it back, and uploads it to the server.
 * onActivityCreated binds the views, then initRecorder picks the file path, removes any old file,
 * and shows only the record button. Button clicks then move the screen between three states:
 * record button, stop layout, and play layout. While recording, an AudioRecordingThread writes to
 * mFileName and posts FFT bytes to the UI thread for the visualizer. uploadFileFromNet sends the
 * file with the user and project ids, and on success asks the host activity to finish.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.PublishNoteActivity;
import com.android.tlkj.wuyou.util.Utils;
import com.loopj.android.http.RequestParams;
import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.skd.audiowife.AudioWife;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotePadRecorderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach; after a successful upload its gofinish() is called, and only if this is
     * non-null.
     */
    private PublishNoteActivity publishNoteActivity;

    private ImageButton mRecorderBut;
    private ImageButton mPlayBut;
    private ImageButton mStopBut;
    private Button mCancelBut;
    private Button mOkBut;
    private ViewGroup mPlayView;
    private View mStopView;
    private TextView mStatusTextView;
    private Chronometer mTimer;
    /**
     * Path of the recording. The recording thread writes it, playback reads it, the upload sends
     * it, and cancel, initRecorder and onDestroy delete it.
     */
    public String mFileName;
    private VisualizerView visualizerView;
    private AudioRecordingThread recordingThread;
    /**
     * True once AudioWife has been started for the current clip, so a second tap on play does
     * nothing. Only cancel and onPause reset it.
     */
    private boolean isPlayed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_recorder2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initRecorder();
    }
    @Override
    public void onAttach(Context context) {
        // The host must be a PublishNoteActivity, or this cast throws ClassCastException during
        // attach.
        publishNoteActivity=(PublishNoteActivity)context;
        super.onAttach(context);
    }

    private void initRecorder() {
        mFileName = Utils.getAudioFileName(getActivity());
        // Removes a file left at the same path, so a new session never starts by playing or
        // uploading an old clip.
        deleteAudioFile(mFileName);
        showPlayView(false);
        showStopView(false);
        showRecorderView(true);
    }

    private void showPlayView(boolean isShow){
        if(isShow){
            mPlayView.setVisibility(View.VISIBLE);
        }else{
            mPlayView.setVisibility(View.INVISIBLE);
        }
    }
    private void showRecorderView(boolean isShow){
        if(isShow){
            mRecorderBut.setVisibility(View.VISIBLE);
        }else{
            mRecorderBut.setVisibility(View.INVISIBLE);
        }
    }
    private void showStopView(boolean isShow){
        if(isShow){
            mStopView.setVisibility(View.VISIBLE);
        }else{
            mStopView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        // getView() is non-null here only because initViews is called from onActivityCreated,
        // after onCreateView has returned the layout.
        mRecorderBut = (ImageButton) getView().findViewById(R.id.recorder_but);
        mPlayBut = (ImageButton) getView().findViewById(R.id.play_but);
        mStopBut = (ImageButton) getView().findViewById(R.id.stop_but);
        mCancelBut = (Button) getView().findViewById(R.id.cancel_but);
        mOkBut = (Button) getView().findViewById(R.id.ok_but);
        mPlayView = (ViewGroup) getView().findViewById(R.id.play_layout);
        mStopView = getView().findViewById(R.id.stop_layout);
        mStatusTextView = (TextView) getView().findViewById(R.id.status_text);
        mTimer = (Chronometer) getView().findViewById(R.id.chronometer);
        visualizerView = (VisualizerView) getView().findViewById(R.id.visualizerView);
        mRecorderBut.setOnClickListener(this);
        mPlayBut.setOnClickListener(this);
        mStopBut.setOnClickListener(this);
        mOkBut.setOnClickListener(this);
        mCancelBut.setOnClickListener(this);
        mCommitBut= (Button) getView().findViewById(R.id.commit);
        // The commit button starts hidden; only setBtnColor touches it again, and that changes its
        // background, not its visibility.
        mCommitBut.setVisibility(View.GONE);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click requires the parent fragment to be a RepairFragment, or the cast
                // throws.
                RepairFragment repairFragment=(RepairFragment)NotePadRecorderFragment.this.getParentFragment();
                repairFragment.uploadDataFromNet();
            }
        });
    }
    private Button mCommitBut;
    /**
     * Position 0 gives the primary colour and 1 gives light gray; any other value leaves the
     * background as it was.
     */
    public void setBtnColor(int position){
        if(position==0){
            mCommitBut.setBackgroundResource(R.color.colorPrimary);
        }else if (position==1){
            mCommitBut.setBackgroundResource(R.color.light_gray);
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel_but: {
                showRecorderView(true);
                showPlayView(false);
                showStopView(false);
                // Recording is stopped before the file is deleted, so the UI returns to the record
                // state with no clip kept.
                stopRecording();
                deleteAudioFile(mFileName);
                isPlayed = false;
            }
            break;
            case R.id.play_but: {
                // Keeps AudioWife from being re-initialised over a player that is already running.
                if (isPlayed) {
                    return;
                }
                AudioWife.getInstance().init(getActivity(), Uri.fromFile(new File(mFileName)))
                        .useDefaultUi(mPlayView, getActivity().getLayoutInflater())
                        .play();
                isPlayed = true;
            }
            break;
            case R.id.recorder_but: {
                showRecorderView(false);
                showPlayView(false);
                showStopView(true);
                // The visualizer is set up before the thread starts, so the first FFT frames have
                // a renderer to draw with.
                setupVisualizer();
                startRecording();
            }
            break;
            case R.id.stop_but: {
                showRecorderView(false);
                // The play layout is shown only after stopping, because that is when the file
                // holds a finished clip.
                showPlayView(true);
                showStopView(false);
                stopRecording();
            }
            break;
        }
    }

    private void setupVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);
    }


    private void startRecording() {
        mStatusTextView.setText("正在录音:");
        // Setting the base to the current elapsed time makes the chronometer count from zero for
        // each recording.
        mTimer.setBase(SystemClock.elapsedRealtime());
        mTimer.start();
        recordingThread = new AudioRecordingThread(mFileName, new AudioRecordingHandler() {
            @Override
            public void onFftDataCapture(final byte[] bytes) {
                // Called on the recording thread. The update is posted to the UI thread, and the
                // null check skips frames that arrive after releaseVisualizer has cleared the
                // view.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (visualizerView != null) {
                            visualizerView.updateVisualizerFFT(bytes);
                        }
                    }
                });
            }

            @Override
            public void onRecordSuccess() {
            }

            @Override
            public void onRecordingError() {
                // Errors are reported off the UI thread, so both stopping and the toast are posted
                // to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onRecordSaveError() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        Toast.makeText(getActivity(), "保存录音失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        recordingThread.start();
    }

    private void stopRecording() {
        mStatusTextView.setText("录音结束:");
        mTimer.stop();
        // The null check and the reset below mean later calls, from cancel, errors or onDestroy,
        // only reset the status text and timer.
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }


    private void releaseVisualizer() {
        visualizerView.release();
        // Clearing the field is what makes the pending FFT runnables above skip their update.
        visualizerView = null;
    }

    @Override
    public void onDestroy() {
        // The recording is stopped first, then the visualizer is released, then the file is
        // removed.
        stopRecording();
        releaseVisualizer();
        deleteAudioFile(mFileName);
        super.onDestroy();
    }

    /**
     * A missing file is a no-op. The method is static, so it depends only on the path passed in.
     */
    public static void deleteAudioFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }
    @Override
    public void onPause() {
        // Releases the player and clears isPlayed, so play can start AudioWife again after the
        // fragment resumes.
        AudioWife.getInstance().release();
        isPlayed = false;
        super.onPause();
    }

    public void uploadFileFromNet(String targetid) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid",targetid);
        try {
            // If the file does not exist, the stack trace is printed and no request is sent.
            params.put("audio", new File(mFileName), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity lets the HTTP library send the body again on a retry; turning off
        // the JSON streamer keeps the request a multipart form.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    String code = json.optString("code");
                    // optString returns an empty string when "code" is absent, so a missing code
                    // takes the error branch and shows the server message.
                    if (code.equals("1")) {
                        try {
                            Toast.makeText(NotePadRecorderFragment.this.getActivity(),"发送成功...",Toast.LENGTH_LONG).show();
                            if(publishNoteActivity!=null){
                                publishNoteActivity.gofinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String message = json.optString("message");
                        Toast.makeText(NotePadRecorderFragment.this.getActivity(), "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
