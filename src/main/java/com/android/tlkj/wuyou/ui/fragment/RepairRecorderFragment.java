/*
 * Records a voice note for a repair request, lets the user play it back or discard it, and can
 * upload it to the server. One click handler drives the flow. The record button goes through the
 * permissions dispatcher, which calls startRecording once the permissions are held. Stop ends the
 * background recording thread and shows the play area. Cancel stops recording, deletes the file
 * and resets the views. Every step shares the single path in mFileName, which initRecorder picks
 * and clears and onDestroy deletes again. The commit button defers to the parent RepairFragment,
 * and uploadFileFromNet posts the same file with a target id supplied by its caller.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.util.Utils;
import com.loopj.android.http.RequestParams;
import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.skd.audiowife.AudioWife;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class RepairRecorderFragment extends BaseFragment implements View.OnClickListener {
    private Chronometer mTimer;
    private TextView mStatusTextView;
    private ImageButton mRecorderBut, mPlayBut, mStopBut;
    private Button mCancelBut, mOkBut,mCommitBut;
    /**
     * Besides its own content, this layout receives the player UI that AudioWife attaches on play,
     * which cancel removes again.
     */
    private ViewGroup mPlayView;
    private View mStopView;
    /**
     * One path shared by recording, playback, upload and deletion, so each new take overwrites or
     * replaces the previous one.
     */
    private String mFileName;
    /**
     * Set after the first play tap so further taps are ignored; only cancel clears it.
     */
    private boolean isPlayed = false;
    private VisualizerView visualizerView;
    /**
     * Non-null only between startRecording and stopRecording, so a repeated stop skips the thread
     * call.
     */
    private AudioRecordingThread recordingThread;
    private AudioWife audioWife;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_recorder2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before initRecorder, whose show* helpers dereference them;
        // getView() is only usable here, after onCreateView has returned the layout.
        initViews();
        initRecorder();
    }


    private void initRecorder() {
        mFileName = Utils.getAudioFileName(getActivity());
        // Clears any file left at the path so an earlier take is not played back or uploaded by
        // mistake.
        deleteAudioFile(mFileName);
        showPlayView(false);
        showStopView(false);
        showRecorderView(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the area's space in the layout, so toggling between record,
     * stop and play states does not shift the screen.
     */
    private void showPlayView(boolean isShow) {
        if (isShow) {
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            mPlayView.setVisibility(View.INVISIBLE);
        }
    }

    private void showRecorderView(boolean isShow) {
        if (isShow) {
            mRecorderBut.setVisibility(View.VISIBLE);
        } else {
            mRecorderBut.setVisibility(View.INVISIBLE);
        }
    }

    private void showStopView(boolean isShow) {
        if (isShow) {
            mStopView.setVisibility(View.VISIBLE);
        } else {
            mStopView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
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

        mCommitBut = (Button) getView().findViewById(R.id.commit);

        // Commit is handled outside onClick: it casts the parent fragment to RepairFragment, so
        // this fragment must be nested inside one or the cast fails.
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RepairFragment repairFragment = (RepairFragment) getParentFragment();
                repairFragment.uploadDataFromNet();
            }
        });

    }

    /**
     * State 0 gives the primary color and state 1 light gray; any other value leaves the
     * background unchanged.
     */
    public void setBtnColor(int state) {
        if (state == 0) {
            mCommitBut.setBackgroundResource(R.color.colorPrimary);
        } else if (state == 1) {
            mCommitBut.setBackgroundResource(R.color.light_gray);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_but:
                showRecorderView(false);
                showPlayView(false);
                showStopView(true);
                // The renderer is attached before the permission check because startRecording may
                // run at once or only after the permission dialogs.
                setupVisualizer();
                // Calls the dispatcher instead of startRecording directly, so recording starts
                // only once the audio and storage permissions are held.
                RepairRecorderFragmentPermissionsDispatcher.startRecordingWithPermissionCheck(this);
                break;
            case R.id.stop_but:
                showRecorderView(false);
                showPlayView(true);
                showStopView(false);
                // The file is kept after stopping so it can be played back or uploaded.
                stopRecording();
                break;
            case R.id.cancel_but:
                showRecorderView(true);
                showPlayView(false);
                showStopView(false);
                stopRecording();
                // Recording is stopped before the file is deleted; the next take writes to the
                // same path.
                deleteAudioFile(mFileName);
                isPlayed = false;

                // Dropping the player lets the next play tap build a new one for the new
                // recording.
                if (audioWife != null) {
                    audioWife.release();
                    audioWife = null;
                }
                // A second child is taken to be the attached player UI; removing it returns the
                // layout to its own content for the next take.
                if (mPlayView.getChildCount() == 2) {
                    mPlayView.removeViewAt(1);
                }
                break;
            case R.id.play_but:
                if (isPlayed) {
                    return;
                }
                // The player is created once per take: it is initialised with the file, attached
                // to mPlayView with its default UI, and started.
                if(audioWife == null) {
                    audioWife = new AudioWife();
                    audioWife.init(getActivity(), Uri.fromFile(new File(mFileName)))
                            .useDefaultUi(mPlayView, getActivity().getLayoutInflater())
                            .play();
                }
                isPlayed = true;
                break;
        }
    }

    private void setupVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        // The bar renderer draws FFT data with the primary-colored, anti-aliased paint set up
        // above.
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);
    }


    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE})
    void startRecording() {
        mStatusTextView.setText("正在录音:");
        // Resetting the base to the current elapsed time makes the chronometer count from zero for
        // this take.
        mTimer.setBase(SystemClock.elapsedRealtime());
        mTimer.start();
        // Audio is captured on its own thread and written to mFileName, so callbacks that touch
        // views are posted to the UI thread.
        recordingThread = new AudioRecordingThread(mFileName,
                new AudioRecordingHandler() {
                    @Override
                    public void onFftDataCapture(final byte[] bytes) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // releaseVisualizer nulls this field in onDestroy, so an FFT
                                // callback arriving later is dropped instead of failing.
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
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a recording error the thread is stopped and the timer halted,
                                // and the user is told with a long toast.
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
                                // Same handling as a recording error, with a message that the save
                                // failed.
                                stopRecording();
                                Toast.makeText(getActivity(), "保存录音失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
        recordingThread.start();
    }

    /**
     * Can be called when nothing is recording: the status text and timer are still updated, and
     * the null check skips the thread stop.
     */
    private void stopRecording() {
        mStatusTextView.setText("录音结束:");
        mTimer.stop();
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    private void releaseVisualizer() {
        visualizerView.release();
        visualizerView = null;
    }

    @Override
    public void onDestroy() {
        // Recording is stopped before the visualizer is released and the file deleted, so the
        // thread is told to stop before its output file is removed.
        stopRecording();
        releaseVisualizer();
        deleteAudioFile(mFileName);
        super.onDestroy();
    }

    /**
     * Static helper: does nothing when the file is absent and ignores whether delete succeeded.
     */
    public static void deleteAudioFile(String fileName) {

        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onPause() {
        // Releases through AudioWife.getInstance() rather than through the audioWife field, which
        // keeps its reference.
        AudioWife.getInstance().release();
        super.onPause();
    }
    /**
     * Sends a multipart form with the user's uid, the stored xmid, the caller's target id and the
     * audio file; if the file is missing, the exception is printed and no request is sent.
     */
    public void uploadFileFromNet(String targetid) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);
        try {
            params.put("audio", new File(mFileName), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity can be re-sent by the client if the request is retried, and turning
        // off the JSON streamer keeps the body as form data with the file part.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // Only a code of "1" counts as success; a missing code reads as an empty
                    // string and falls to the error branch, which shows the server's message.
                    if (response.optString("code").equals("1")) {
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                        // After success the user is taken to a web view listing their repair
                        // records, keyed by the same uid sent in the upload.
                        Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                        intent.putExtra("title", "我的报修记录");
                        intent.putExtra("url", "http://repair.example:8088/Repair/?ukey=" + User.getUserFromDb().uid);
                        startActivity(intent);
                    } else {
                        String error = response.optString("message");
                        Toast.makeText(getActivity(), "" + error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs when the user refuses the permissions but can still be asked again, and also when a
     * rationale request is cancelled.
     */
    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        ToastUtil.showToast(getActivity(), "无此权限将导致无法录音");
    }

    /**
     * Runs when a refusal leaves no rationale to show, which the dispatcher treats as "never ask
     * again"; only an alert is shown, with no new request.
     */
    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        Utils.showAlert(getActivity(), "因您拒绝提供此权限，所以将无法录音");
    }

    /**
     * The dialog has only a positive button, whose proceed call sends the system permission
     * request again.
     */
    @OnShowRationale({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage("需要提供此权限才可录音")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RepairRecorderFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
