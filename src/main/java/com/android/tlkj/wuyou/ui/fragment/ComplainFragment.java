/*
 * Runs a complaint and suggestion form: it loads the available types from the server, lets the
 * user pick one from a dialog, and posts the title and content. After a successful post it
 * switches the host ComplainActivity to its second tab and uploads each selected photo as a
 * separate request tied to the returned targetid. onAttach stores the host before
 * onActivityCreated binds the views and starts the type request, so the views exist before the
 * type response writes to them. mTypeList and mCurrentPosition are shared by the loader, the
 * picker and the submit step. uploadedCount and lastPhotoIndex are shared by all the photo
 * callbacks of one batch.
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
import com.android.tlkj.wuyou.ui.activity.ComplainActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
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

public class ComplainFragment extends MainFragment {
    private static final String TAG = "ComplainFragment";
    private TextView mTypeTev;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    private Button mButton;
    /**
     * Stays null until the type response arrives, so both the picker and the submit button check
     * for null or empty before using it.
     */
    private List<Type> mTypeList;
    /**
     * Index into mTypeList of the chosen type. The loader sets it to 0 and the picker sets it to
     * the dialog index, and uploadDataFromNet reads it to send the type id.
     */
    private  int mCurrentPosition;
    private int mTitleFilled = 0;
    private int mContentFilled = 0;
    private  int lastPhotoIndex;
    /**
     * One counter shared by every upload callback of a batch; uploadDataFromNet resets it to zero
     * before a batch starts.
     */
    private int uploadedCount=0;
    /**
     * Set in onAttach and used after a successful post to change the host's tab state.
     */
    private ComplainActivity complainActivity;
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_complain, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run here, after onCreateView, because it looks views up through
        // getView(), and before fillDataFromNet, whose callback writes to mTitleEdit and mTypeTev.
        initViews();
        fillDataFromNet();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super.onAttach, so a host that is not a ComplainActivity fails here
        // with a ClassCastException.
        complainActivity = (ComplainActivity)activity;
        super.onAttach(activity);
    }


    private void initViews() {
        mButton = (Button) getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);
        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mTypeList || 0 == mTypeList.size()) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                } else {
                    // The names are copied in list order, so the dialog's which index is also the
                    // matching index in mTypeList, which mCurrentPosition relies on.
                    final String[] arr = new String[mTypeList.size()];
                    for (int i = 0; i < mTypeList.size(); i++) {
                        arr[i] = mTypeList.get(i).name;
                    }
                    new AlertDialog.Builder(getActivity()).setTitle("选择类型:").setItems(
                            arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The hint combines the type name with a reminder that the title needs
                            // at least five characters.
                            mTitleEdit.setHint(arr[which]+"标题（请输入不少于5字）");
                            mTypeTev.setText(arr[which]);
                            mCurrentPosition=which;
                        }
                    })
                            .setNegativeButton(R.string.cancel, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                }
            }
        });
        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mTitleFilled and mContentFilled are 0/1 flags for "title non-empty" and "content
                // non-empty". The button only changes its background; the real checks run on
                // click.
                if(s.length()>0){
                    mTitleFilled =1;
                }else{
                    mTitleFilled =0;
                }
                if(mTitleFilled==1 && mContentFilled==1){
                    mButton.setBackgroundResource(R.drawable.btn_login);
                }else{
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the title watcher, and both watchers repeat the combined check. For example, a
        // typed title with empty content keeps the button gray.
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    mContentFilled =1;
                }else{
                    mContentFilled =0;
                }
                if(mTitleFilled==1 && mContentFilled==1){
                    mButton.setBackgroundResource(R.drawable.btn_login);
                }else{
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
                // mSelectPath is the list of selected image paths inherited from MainFragment; it
                // is only logged here and is read again after a successful post.
                for (int i=0;i < mSelectPath.size(); i++){
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path="+path);
                }
                // The title is trimmed only for these checks, so "  abcd  " fails the
                // five-character rule with length 4. The content is tested only for emptiness and
                // is not trimmed.
                String title = mTitleEdit.getText().toString().trim();

                if (TextUtils.isEmpty(title) ||TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                }else if (title.length() < 5 ) {
                    Toast.makeText(getActivity(), "标题不能少于5字", Toast.LENGTH_SHORT).show();
                }else if (null == mTypeList || 0 == mTypeList.size()) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                }else {
                    uploadDataFromNet();
                }
            }
        });

    }


    /**
     * 获取投诉建议类型，并把“建议”类型放在首位
     */
    private void fillDataFromNet() {
        AsyncHttpHelper.get("api/get_SuggestionType.ashx", null,
                new HandyResponseHandler() {

                    @Override
                    public void onResponseString(String responseString) {
                        Log.e("投诉建议类型", "获取类型"+responseString);
                        // A response that does not parse gives null and is ignored without a
                        // message.
                        Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                        if (null == typeResult) {
                            return;
                        }
                        // When the BaseModel validity check fails, the server's message is shown
                        // and the list is left as it was.
                        if(!typeResult.isValid()){
                            Toast.makeText(getActivity(), typeResult.message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        mTypeList =  typeResult.list;
                        if (null != mTypeList && mTypeList.size() > 0) {
                            // Moves the first type whose name contains the word for suggestion to
                            // the front. For example, [A, 建议, B] becomes [建议, A, B]; if no name
                            // matches, the order is unchanged.
                            for (Type type: mTypeList) {
                                if (type.name.contains("建议")) {
                                    mTypeList.remove(type);
                                    mTypeList.add(0, type);
                                    // Breaking right after the remove and add stops the for-each
                                    // iterator from advancing over the list it has just changed.
                                    break;
                                }
                            }
                            // The first entry, which is the moved suggestion type when one was
                            // found, becomes the default selection shown in the hint and the type
                            // label.
                            mTitleEdit.setHint(mTypeList.get(0).name+"标题（请输入不少于5字）");
                            mTypeTev.setText(mTypeList.get(0).name);
                            mCurrentPosition=0;
                        }
                    }
                });
    }

    /**
     * 提交投诉建议，成功后上传所选图片
     */
    private void uploadDataFromNet() {
        // The untrimmed text is sent, although validation used the trimmed title.
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        // A fixed board id, sent unchanged with every post.
        params.put("bordid", "a2f4e8a0-c6fa-46d7-8ce9-1727e6edd311"); //板块ID
        // Sends the id of the type at mCurrentPosition, the loader's default or the dialog choice.
        params.put("type", mTypeList.get(mCurrentPosition).id); //类型
        params.put("title", title);
        params.put("content", content);

        AsyncHttpHelper.post("api/post_addSuggestionInfo.ashx", params,
                new ProgressResponseHandler(getActivity(), "正在提交..") {

                    @Override
                    public void onResponseString(String responseString) {
                        // An empty response ends the callback without any message.
                        if (TextUtils.isEmpty(responseString)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // Both this handler and the photo handler treat code "1" as success;
                            // any other code shows the server's message.
                            if (object.optString("code").equals("1")) {
                                // The tab switch happens as soon as the post succeeds, before any
                                // photo upload starts or finishes.
                                complainActivity.mCurrentPosition =1;
                                //update tab status
                                complainActivity.mComplainBut.setTextColor(getResources().getColor(R.color.gray1));
                                complainActivity.mComplainListBut.setTextColor(getResources().getColor(R.color.red2));
                                complainActivity.addFragment(1);

                                // targetid ends up as the value from the last entry of result;
                                // with an empty array it stays an empty string.
                                JSONArray array = object.optJSONArray("result");
                                String targetid="";
                                for (int j = 0; j< array.length(); j++) {
                                    JSONObject obj = array.getJSONObject(j);
                                     targetid = obj.optString("targetid");
                                }
                                // With no photos, the success toast is shown now; otherwise the
                                // last counted photo upload shows it.
                                int size = mSelectPath.size();
                                if(size==0){
                                    Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                                }else{
                                    // The index of the last photo, used as the target for
                                    // uploadedCount. For example, 3 selected photos give 2.
                                    lastPhotoIndex = size-1;
                                    // count uploads of this batch from zero
                                    uploadedCount = 0;
                                    // isYuantu comes from MainFragment. When it is true the
                                    // original files are sent; otherwise each path is first
                                    // replaced by the compressed file from
                                    // ImageCompressUtils.getFile.
                                    if(isYuantu==true){//true--原图
                                        for (int i = 0; i < mSelectPath.size(); i++) {
                                            String filePath = mSelectPath.get(i);
                                            // Each call starts its own asynchronous request, so
                                            // the uploads run without waiting for one another and
                                            // may finish in any order. All of them carry the same
                                            // targetid.
                                            uploadFiles(targetid,filePath);
                                        }
                                    }else{
                                        //获取压缩后的文件
                                        for (int i = 0; i < mSelectPath.size(); i++) {
                                            String path = mSelectPath.get(i);
                                            String filePath = ImageCompressUtils.getFile(getActivity(), path)
                                                    .getAbsolutePath();
                                            uploadFiles(targetid,filePath);
                                        }

                                    }
                                }
                            } else {
                                String error = object.optString("message");
                                Toast.makeText(getActivity(), "" + error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 上传图片文件
     * @param targetid 投诉建议的ID
     * @param path 图片文件路径
     */
    private void uploadFiles(String targetid,String path) {
        // Each photo is sent as a multipart request carrying the user key, the project id, the
        // targetid and the file under suggestimg.
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);
        File file = null;
        try {
            file = new File(path);
            // RequestParams.put with a File throws FileNotFoundException when the file is missing;
            // in that case the method returns without sending a request.
            params.put("suggestimg", file, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity lets the HTTP client resend the body on a retry, and turning off the
        // JSON streamer keeps the request multipart form encoded.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        Log.e("提交参数图片", params.toString());

        // The photos go to an account upload endpoint, not the suggestion endpoint, and are linked
        // to the post only through targetid.
        AsyncHttpHelper.post("Account/UserUpload.ashx", params,
                new HandyResponseHandler() {
                    @Override
                    public void onResponseString(String responseString) {
                        Log.e("提交图片返回结果", responseString);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            if (object.optString("code").equals("1")) {

                                // Shows the completion toast exactly once, when the last expected
                                // success arrives. With 3 photos lastPhotoIndex is 2: the first two
                                // successes raise uploadedCount to 1 and 2, and the third sees 2 ==
                                // 2. A failed upload does not advance the count, so the toast then
                                // never appears.
                                if(uploadedCount==lastPhotoIndex){
                                    Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                                }else{
                                    uploadedCount++;
                                }
                                Log.d(TAG, "count="+uploadedCount);
                            } else {
                                String error = object.optString("message");
                                Toast.makeText(getActivity(), "" + error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * This only delegates, so any result handling comes from MainFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 投诉建议的类型
     */
    public class Type {
        /**
         * 类型ID
         */
        public String id;

        /**
         * 类型名称
         */
        public String name;

        /**
         * 标题
         */
        public String title;

        /**
         * 获取投诉类型的结果
         */
        public class TypeResult extends BaseModel {

            // 类型列表
            @SerializedName("result") public List<Type> list;
        }
    }


}
