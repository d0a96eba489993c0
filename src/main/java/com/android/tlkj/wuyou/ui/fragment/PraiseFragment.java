/*
 * Lets the user write a post with a title and content, pick a type, and submit it along with any
 * photos chosen through MainFragment. initViews wires the views once the activity exists. Two text
 * watchers keep a filled flag per field and recolor the commit button from both flags. Commit
 * checks both fields, then uploadDataFromNet posts the text. If the server answers code "1", it
 * takes a targetid from the result and calls uploadFiles once per selected photo. uploadedCount
 * and lastPhotoIndex are shared by those upload callbacks, so the success toast appears only after
 * as many successful replies as there were photos.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.PraiseActivity;
import com.android.tlkj.wuyou.util.ImageCompressUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseFragment extends MainFragment{

    private EditText mTitleEdit;
    private EditText mContentEdit;
    private TextView mTypeTev;
    private Button mButton;

    /**
     * Types offered in the picker dialog; while this is null or empty, tapping the type view only
     * shows a toast.
     */
    private List<Type> mTypeList;
    /**
     * Index into mTypeList of the type last chosen in the dialog; it stays 0 until a choice is
     * made.
     */
    private int mCurrentPosition;

    private static final String TAG = "ComplainFragment";

    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    /**
     * Number of successful image replies already counted for the current batch; it is reset to 0
     * before each batch starts.
     */
    private int uploadedCount = 0;
    /**
     * Batch size minus one; a success that arrives while uploadedCount equals this value completes
     * the batch. With 3 photos it is 2, so the third success shows the toast.
     */
    private int lastPhotoIndex;

    /**
     * Set to 1 when the title field holds any text and 0 otherwise; together with mContentFilled
     * it decides the commit button color.
     */
    private int mTitleFilled = 0;
    private int mContentFilled = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_praise, container,false);

    }

    PraiseActivity praiseActivity;
    /**
     * Keeps the host as a PraiseActivity; a host of any other class makes this cast throw
     * ClassCastException on attach.
     */
    public void onAttach(Activity activity) {
        praiseActivity = (PraiseActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getView(), which is already set at this point because
        // onCreateView has returned.
        initViews();
    }

    private void initViews() {
        mButton = (Button)  getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypeList == null || mTypeList.size() == 0) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dialog labels are the type names in list order, so the which index in the click
                // callback equals the position in mTypeList.
                final String[] arr = new String[mTypeList.size()];
                for (int i = 0;i < mTypeList.size();i++) {
                    arr[i] = mTypeList.get(i).name;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("选择类型:").setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTypeTev.setText(arr[which]);
                        mCurrentPosition = which;
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness matters: one character and a long text both set the flag to 1.
                // The button turns primary only when both flags are 1 and light gray otherwise.
                if (s.length() > 0) {
                    mTitleFilled = 1;
                } else {
                    mTitleFilled = 0;
                }
                if (mTitleFilled == 1 && mContentFilled == 1) {
                    mButton.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Mirrors the title watcher, so whichever field changes last sets the color from
                // both flags.
                if (s.length() > 0) {
                    mContentFilled = 1;
                } else {
                    mContentFilled = 0;
                }
                if (mTitleFilled == 1 && mContentFilled == 1) {
                    mButton.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every selected photo path is logged before validation; the loop has no other
                // effect.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path=" + path);
                }
                // The button stays clickable even when gray, so emptiness is checked again here.
                // An empty title or content stops with a toast and nothing is sent.
                if (TextUtils.isEmpty(mTitleEdit.getText().toString()) || TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadDataFromNet();
            }
        });
    }

    private void uploadDataFromNet() {
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();
        RequestParams params = new RequestParams();
        // The post carries the user id, the stored xmid, a fixed bordid and the text; the photos
        // follow later in separate requests.
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("bordid", "2015d357-c7ce-4804-81a1-12967b4147b8");
        params.put("title", title);
        params.put("content", content);
        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {
                // An empty reply is dropped without any message to the user.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.optString("code").equals("1")) {
                        // If the result array has several entries, the loop keeps the targetid of
                        // the last one; with no entries, targetid stays empty.
                        JSONArray jsonArray = response.optJSONArray("result");
                        String targetid = "";
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject bean = jsonArray.getJSONObject(i);
                            targetid = bean.optString("targetid");
                        }

                        // With no photos the post alone is the whole submission, so success is
                        // shown at once.
                        int size = mSelectPath.size();
                        if (size == 0) {
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                        } else {
                            lastPhotoIndex = size -1;
                            // count uploads of this batch from zero
                            uploadedCount = 0;
                            // isYuantu chooses between sending each selected path as is and
                            // sending the absolute path of the file that
                            // ImageCompressUtils.getFile returns for it.
                            if (isYuantu) {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String path = mSelectPath.get(i);
                                    // Uploads start back to back without waiting for each other,
                                    // so replies can arrive in any order; the counter counts
                                    // successes and does not depend on that order.
                                    uploadFiles(targetid, path);
                                }
                            } else {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String path = mSelectPath.get(i);
                                    File file = ImageCompressUtils.getFile(getActivity(), path);
                                    String absolutePath = file.getAbsolutePath();
                                    uploadFiles(targetid, absolutePath);
                                }
                            }
                        }

                    } else {
                        // Any code other than "1" shows the server's message and starts no photo
                        // upload.
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends one image for the post identified by targetid under the form field LinqBbsImg, with
     * the same user fields as the post.
     */
    private void uploadFiles(String targetid,String path) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);

        File file = null;
        try {
            file = new File(path);
            // RequestParams.put throws FileNotFoundException when the file does not exist; that
            // image is then skipped, with no request sent and nothing counted.
            params.put("LinqBbsImg", file, "application/octet-stream");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity lets the client resend the body on a retry. Turning off the JSON
        // streamer keeps the request a multipart form that carries the file.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.optString("code").equals("1")) {

                        // Example with 2 photos: lastPhotoIndex is 1. The first success finds 0,
                        // which is not 1, and raises the count to 1. The second success finds 1
                        // and shows the toast instead of incrementing.
                        if (uploadedCount == lastPhotoIndex) {
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                        } else {
                            uploadedCount++;
                        }
                        Log.d(TAG, "count=" + uploadedCount);
                    } else {
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are left entirely to MainFragment's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One entry of the type list: an id, the name shown in the picker, and a title.
     */
    public class Type {
        public String id;
        public String name;
        public String title;

        /**
         * Gson model of a reply whose result array maps to a list of Type, with the remaining
         * fields coming from BaseModel.
         */
        public class TypeResult extends BaseModel{
            @SerializedName("result")
            public List<Type> list;
        }
    }
}
