/*
 * The photo tab of the note screen. It reuses MainFragment's selection state (mSelectPath,
 * isYuantu, count), and once the parent NotePadFragment has created a note, it posts each selected
 * image in its own request under that note's targetid. The requests run independently of each
 * other. The shared counters uploadedCount and lastPhotoIndex decide which successful response
 * counts as the last one, and that response tells the host PublishNoteActivity to finish. The host
 * is captured in onAttach, so any later upload uses whatever activity was attached then.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.PublishNoteActivity;
import com.android.tlkj.wuyou.util.ImageCompressUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记事本
 */
public class NotePadCameraFragment2 extends MainFragment{
    public static final  int REQUEST_CODE_TAKE_PICTURE=1000;
    public static final  int REQUEST_CODE_ATTACH_PICTURE=2000;

    private Button mCommitBut;

    /**
     * Counts successful upload responses across every uploadFiles call. It starts at 0 and is
     * compared against lastPhotoIndex.
     */
    private int uploadedCount=0;
    private int lastPhotoIndex;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // count is set before the superclass builds its view, and set again in onActivityCreated
        // after the superclass has run there.
        count = 9;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned after super.onActivityCreated, so 9 is the value in effect whatever the
        // superclass did during that call.
        count = 9;

        mCommitBut= (Button) getView().findViewById(R.id.commit);
        // The button starts hidden. When clicked, it hands submission to the parent, which must be
        // a NotePadFragment or the cast throws ClassCastException.
        mCommitBut.setVisibility(View.GONE);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotePadFragment notePadFragment= (NotePadFragment) getParentFragment();
                notePadFragment.uploadDataFromNet();
            }
        });
    }

    /**
     * Called by NotePadFragment with the targetid of the note just created. It fires one
     * asynchronous upload per selected path, in list order, without waiting for earlier ones to
     * answer.
     */
    public void  startUploadFiles(String targetid){
        int size=mSelectPath.size();
        // lastPhotoIndex is the index of the last upload. With 3 paths it is 2, and the finish step
        // runs on the success that finds uploadedCount already at 2. An empty selection gives -1 and
        // starts no upload.
        lastPhotoIndex=size-1;

        // When isYuantu is set, each path is uploaded as it is. Otherwise the file returned by
        // ImageCompressUtils.getFile for that path is uploaded instead.
        if (isYuantu){
            for (int i=0;i<mSelectPath.size();i++){
                String path=mSelectPath.get(i);
                uploadFiles(targetid,path);
                Log.d("phototest",path);
            }
        }else {
            for(int i=0;i<mSelectPath.size();i++){
                String path = mSelectPath.get(i);
                File file = ImageCompressUtils.getFile(getActivity(), path);
                String filePath = file.getAbsolutePath();
                uploadFiles(targetid,filePath);
                Log.d("压缩phototest", filePath);
            }
        }
    }
    private PublishNoteActivity   publishNoteActivity;
    @Override
    public void onAttach(Context activity) {
        // The context must be a PublishNoteActivity, or this cast throws. It is stored before
        // super.onAttach runs.
        publishNoteActivity= (PublishNoteActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Posts one file as a multipart form with the user's uid, the xmid from preferences and the
     * note's targetid. The response handler then updates the shared success count.
     */
    public void uploadFiles(final String targetid, String filePath){

        // 上传请求
        RequestParams   params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid",targetid);
        try {
            File file = new File(filePath);

            params.put("image", file, "application/octet-stream");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file returns here without posting, so that path never adds a success to
            // uploadedCount.
            return;
        }
        // A repeatable entity lets the HTTP library resend the body on retry. Turning off the JSON
        // streamer keeps the body a form upload.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        AsyncHttpHelper.post("Account/UserUpload.ashx", params,new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {

                try {
                    JSONObject object=new JSONObject(responseString);
                    // optString gives an empty string when "code" is absent, so a missing code
                    // counts as failure, not as an exception.
                    boolean result=object.optString("code").equals("1");
                    if (result) {
                        // Only successes advance uploadedCount. A failed response leaves it
                        // unchanged.
                        if (uploadedCount== lastPhotoIndex) {
                            // Responses can arrive in any order; only the number of earlier
                            // successes matters. Any exception thrown by the toast or by gofinish
                            // is caught and printed here.
                            try{
                                Toast.makeText(getActivity(),"发送成功...",Toast.LENGTH_LONG).show();
                                if (publishNoteActivity!=null){
                                    publishNoteActivity.gofinish();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            uploadedCount++;
                        }
                        Log.d("RepairCameraFragment","count="+uploadedCount);
                    }else{
                        // On failure, the server's message is shown, and the counters are left as
                        // they were.
                        String     message=object.optString("message");
                        Toast.makeText(getActivity(), ""+message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
