/*
 * Lets the user pick a post type, enter a title and content, send them, and then upload the
 * selected images against the id the server returns. onActivityCreated binds the views and starts
 * fillDataFromNet, which fills mTypeList and preselects index 0. The commit button checks that
 * both text fields are filled and calls uploadDataFromNet, which posts the text with the chosen
 * type id. When the reply code is "1", it calls uploadFilesWithIon once per selected path, sending
 * either the original files or compressed copies depending on the inherited isYuantu flag.
 * mTypeList and mCurrentPosition are shared by the loader, the type dialog and the submit step.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖页面，选择类型、填写标题内容并上传图片
 */
public class CameraFragment2 extends MainFragment {
    private static final String TAG = "CameraFragment";
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;
    private TextView mTypeTev;
    private EditText mContentEdit;
    private EditText mTitleEdit;
    private Button mButton;
    private List<Type> mTypeList;
    /**
     * Index into mTypeList of the chosen type. The loader sets it to 0, the type dialog changes
     * it, and uploadDataFromNet reads it.
     */
    private int mCurrentPosition;
    private ProgressDialog mProgressDialog;
    private int mTitleFilled = 0;
    private int mContentFilled = 0;
    private int uploadedCount = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        mProgressDialog = new ProgressDialog(getActivity());
        fillDataFromNet();
    }

    private void initViews() {
        mButton = (Button) getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mContentEdit = (EditText) getView().findViewById(R.id.content);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mTypeTev.setOnClickListener(new View.OnClickListener() {//类型
            @Override
            public void onClick(View v) {
                // Types arrive asynchronously, so a tap before they load, or after an empty load,
                // only shows a toast.
                if (mTypeList == null || mTypeList.size() == 0) {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_LONG).show();
                } else {
                    // Dialog items are the titles in list order, so the picked index which maps
                    // straight back to mTypeList.
                    final String[] arr = new String[mTypeList.size()];
                    for (int i = 0; i < mTypeList.size(); i++) {
                        arr[i] = mTypeList.get(i).title;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("选择类型:").setItems(arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the item with this fixed title opens ComplainActivity
                            // instead of selecting it, and the current type and position stay
                            // unchanged.
                            if (arr[which].equals("投诉建议")) {
                                Intent intent = new Intent(getActivity(), ComplainActivity.class);
                                intent.putExtra("title", "投诉建议");
                                startActivity(intent);
                            } else {
                                mTypeTev.setText(arr[which]);
                                mCurrentPosition = which;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
                    dialog.show();
                }
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {//提交
            @Override
            public void onClick(View v) {
                // Logs every path in the inherited mSelectPath list before validation.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path=" + path);
                }
                // Both fields must be non-empty before any request is sent.
                if (TextUtils.isEmpty(mTitleEdit.getText().toString()) || TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_LONG).show();
                    return;
                }
                uploadDataFromNet();
            }
        });

    }

    private void fillDataFromNet() {
        // A GET with no parameters; the raw reply is parsed into TypeResult.
        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(getActivity()) {
            @Override
            public void onResponseString(String responseString) {
                Log.d(TAG, "" + responseString);
                // A reply that cannot be parsed is ignored without notice. An invalid result, as
                // judged by isValid, shows its message and keeps the previous list.
                Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                if (typeResult != null) {
                    if (!typeResult.isValid()) {
                        Toast.makeText(getActivity(), typeResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The list is replaced and the first type preselected, so [A, B] shows A with
                    // position 0. An empty or null list leaves the label and position as they
                    // were.
                    mTypeList = typeResult.list;
                    if (mTypeList != null && mTypeList.size() > 0) {
                        mTypeTev.setText(mTypeList.get(0).title);
                        mCurrentPosition = 0;
                    }
                }
            }
        });
    }

    /**
     * Gson target for one post type; id is sent as bordid and title is shown in the picker.
     */
    public class Type {
        public String id;
        public String name;
        public String title;

        /**
         * The JSON field "result" of the reply fills list.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }
    }


    private void uploadDataFromNet() {
        String titleStr = mTitleEdit.getText().toString();
        String contentStr = mContentEdit.getText().toString();
        RequestParams params = new RequestParams();
        // The user id and xmid sent here are sent again as multipart fields with every image
        // upload.
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        // bordid is left out when no types were loaded, so the post then goes out without a type.
        if (mTypeList != null && mTypeList.size() > 0) {
            params.put("bordid", mTypeList.get(mCurrentPosition).id);
        }
        params.put("title", titleStr);
        params.put("content", contentStr);

        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // An empty reply ends the flow with no message.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.optString("code");
                    // optString yields "" for a missing code, so a missing code or any value other
                    // than "1" falls to the message toast.
                    if (code.equals("1")) { //文本信息上传完成后，开始上传图片
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        // Each element overwrites id, so id ends as the targetid of the last
                        // element. An empty array leaves it "".
                        String id = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            id = json.optString("targetid");
                        }
                        int size = mSelectPath.size();
                        // With no images selected, the post is finished after the text step.
                        if (size == 0) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.cancel();
                            }
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                        } else {
                            // Index of the last selected image, e.g. three images give 2.
                            lastPhotoIndex = size - 1;
                            if (isYuantu) { //使用原图
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String path = mSelectPath.get(i);
                                    // Uploads are started one per image without waiting, so they
                                    // run concurrently and each one reports its own result.
                                    uploadFilesWithIon(id, path);
                                    Log.d(TAG, id + "....." + path);
                                }
                            } else {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String path = mSelectPath.get(i);
                                    // The compressed copy's path replaces the selected path, so
                                    // only the copy is uploaded.
                                    File file = ImageCompressUtils.getFile(getActivity(), path);
                                    path = file.getAbsolutePath();
                                    uploadFilesWithIon(id, path);
                                    Log.d(TAG, "压缩后的+++" + id + "....." + path);
                                }
                            }
                        }
                    } else {
                        String msg = jsonObject.optString("message");
                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                // A transport failure shows the network toast and cancels mProgressDialog if it is
                // showing.
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_LONG).show();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });

    }

    private void uploadFilesWithIon(final String id, final String path) {//上传图片
        // Each upload gets its own horizontal dialog. Ion drives it through uploadProgressDialog,
        // and the callback cancels it whatever the outcome.
        final ProgressDialog loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置水平进度条
        loadingDialog.show();
        File file = new File(path);
        // A multipart POST tied to this fragment by Ion.with(this). targetid links the image to
        // the post just created, and the file is sent under the part name LinqBbsImg.
        Ion.with(this).load("POST", "http://upload.example:8088/Account/UserUpload.ashx").setLogging("Ion", Log.VERBOSE)
                .uploadProgressDialog(loadingDialog)
                .setMultipartParameter("ukey", User.getUserFromDb().uid)
                .setMultipartParameter("xmid", PreferenceManager.getXMID(getActivity()))
                .setMultipartParameter("targetid", id)
                .setMultipartFile("LinqBbsImg", "application/octet-stream", file).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG, "onCompleted  result=" + result);
                        loadingDialog.cancel();
                        // result is parsed before e is checked. An exception or an unparseable
                        // body gives the network toast, a code other than "1" shows the server
                        // message, and "1" shows success, so N images give N toasts.
                        BaseModel model = GsonUtils.fromJson(result, BaseModel.class);
                        if (e != null || model == null) {
                            Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!"1".equals(model.code)) {
                            Toast.makeText(getActivity(), "" + model.message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private int lastPhotoIndex;

}
