/*
 * Composes and posts a forum-style entry made of a title, body text, a tag from a server-fetched
 * list and at most one image picked with the multi-image selector. onCreate creates the progress
 * dialog, wires the views, then fetches the tags. The fetch callback, the tag dialog and
 * uploadData share mTypeList and mCurrentPosition. mSelectPath holds what the grid shows and
 * mImagePath holds what gets uploaded; onActivityResult and dataDelete keep the two in step.
 * uploadData builds multipart params and shows the progress dialog while posting, and it finishes
 * the activity when the reply's code is "1".
 */
package com.android.tlkj.wuyou.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.Type;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.ImageCompressUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.adapter.MainGridAdapter2;
import me.nereo.multi_image_selector.bean.Image;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MainGridAdapter2.Callback so a delete tapped in the image grid arrives at
 * callbackDelete.
 */
public class SendActivity extends ToolbarActivity implements MainGridAdapter2.Callback {
    /**
     * Same value as Activity.RESULT_OK, so the comparison in onActivityResult behaves like the
     * platform constant.
     */
    public static final int RESULT_OK = -1;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Replaced wholesale by the selector's result. Its size also marks the grid position that
     * opens the selector.
     */
    public ArrayList<String> mSelectPath = new ArrayList<>();
    /**
     * Copied from the selector's "YUANTU" extra. When true the picked file is uploaded unchanged,
     * otherwise a copy from ImageCompressUtils is sent.
     */
    public boolean isYuantu;
    MainGridAdapter2 mainGridAdapter2;
    private EditText mContentEdit;
    private EditText mTitleEdit;
    private Button mSubmitBut;
    private View mTagLayout;
    /**
     * The one path uploadData attaches: the first selected path, or null once that path is
     * deleted.
     */
    private String mImagePath;
    private TextView mTagText;
    private Uri mUri;
    private ProgressDialog mProgressDialog;
    private List<Type> mTypeList;
    /**
     * Index into mTypeList used for bordid. It stays 0 until the user picks another tag in
     * showDialog.
     */
    private int mCurrentPosition = 0;
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ToolbarActivity's setContentView also runs setupToolbar here, so the toolbar is wired
        // before findViews.
        setContentView(R.layout.activity_send);

        // Created before initData and any upload, because the upload callbacks show and cancel it.
        mProgressDialog = new ProgressDialog(mContext);
        findViews();
        initData();
    }

    private void findViews() {
        mSubmitBut = (Button) findViewById(R.id.submit);
        mTagLayout = findViewById(R.id.tag_layout);
        mContentEdit = (EditText) findViewById(R.id.content);
        mTitleEdit = (EditText) findViewById(R.id.title);
        mTagText = (TextView) findViewById(R.id.tag_text);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mGridView = (GridView) findViewById(R.id.fragment_main_gridview);
        mainGridAdapter2 = new MainGridAdapter2(this, this);
        mGridView.setAdapter(mainGridAdapter2);
        // Waits for the first layout so the grid's width is known. Example: width 1080, image_size
        // 300, space_size 10 gives numCount 3 and columnWidth (1080 - 20) / 3 = 353.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int width = mGridView.getWidth();
                int height = mGridView.getHeight();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                int numCount = width / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int columnWidth = (width - columnSpace * (numCount - 1)) / numCount;
                mainGridAdapter2.setItemSize(columnWidth);
                // removeOnGlobalLayoutListener exists from API 16; older devices use the
                // deprecated name. Removing the listener makes the sizing run once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap at the position just past the selected paths opens the selector. Taps
                // on the images themselves do nothing here.
                if (position == mSelectPath.size()) {
                    Intent intent = new Intent(SendActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true); // 是否显示摄像头
                    // 最大选择图片数量
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 1);
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        intent.putExtra("default_list", mSelectPath);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
        mSubmitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });

        mTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private void initData() {
        // On an invalid result the server message is toasted and mTypeList stays null. In that
        // case showDialog does nothing and uploadData sends an empty bordid. A null parse result
        // is ignored silently.
        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(SendActivity.this) {
            @Override
            public void onResponseString(String responseString) {
                Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                if (typeResult != null) {
                    if (!typeResult.isValid()) {
                        Toast.makeText(SendActivity.this, typeResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mTypeList = typeResult.list;
                    if (mTypeList != null && mTypeList.size() > 0) {
                        // Preselects the first tag so a post without a dialog choice still carries
                        // bordid of item 0.
                        mTagText.setText(mTypeList.get(0).title);
                        mCurrentPosition = 0;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the previous selection untouched.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {

                isYuantu = data.getBooleanExtra("YUANTU", false);
                mSelectPath = data.getStringArrayListExtra("select_result");
                mainGridAdapter2.setData(toImages(mSelectPath));
                mImagePath = mSelectPath.get(0);

            }
        }
    }

    /**
     * Wraps each path in an Image with only path set; an empty list yields an empty list.
     */
    private List<Image> toImages(ArrayList<String> mmSelectPath) {
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < mmSelectPath.size(); i++) {
            Image image = new Image();
            image.path = mmSelectPath.get(i);
            images.add(image);
        }
        return images;
    }

    /**
     * Null paths and paths not in the selection are ignored. Otherwise the grid is rebuilt from
     * the shortened list.
     */
    public void dataDelete(String path) {
        if (path == null)
            return;
        if (mSelectPath.contains(path)) {
            mSelectPath.remove(path);
            mainGridAdapter2.setData(toImages(mSelectPath));
            // a removed image must not be uploaded any more
            if (path.equals(mImagePath)) {
                mImagePath = null;
            }
        }
    }

    private void showDialog() {
        if (mTypeList == null) {
            return;
        }
        // Titles are built in mTypeList order, so the dialog's which index also indexes mTypeList.
        final String[] arr = new String[mTypeList.size()];
        for (int i = 0; i < mTypeList.size(); i++) {
            arr[i] = mTypeList.get(i).title;
        }
        new AlertDialog.Builder(this)
            .setTitle("标签：")
            .setItems(arr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mCurrentPosition = which;
                    mTagText.setText(arr[which]);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    @Override
    public void callbackDelete(String path) {
        dataDelete(path);

    }

    /*
    * 上传数据
    *   1、拍照图片或者拍照
    *   2、数据上传
    * */
    private void uploadData() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        // An empty bordid is sent when the tag list never loaded.
        if (mTypeList == null || mTypeList.size() == 0) {
            params.put("bordid", "");
        } else {
            params.put("bordid", mTypeList.get(mCurrentPosition).id);
        }
        String content = "";
        if (!TextUtils.isEmpty(mContentEdit.getText().toString())) {
            content = mContentEdit.getText().toString();
        }
        String title = "";
        if (!TextUtils.isEmpty(mTitleEdit.getText().toString())) {
            title = mTitleEdit.getText().toString();
        }
        params.put("content", content);
        params.put("title", title);

        //上传拍照图片
        try {
            // The image is attached only when a path is set and the file exists. A
            // FileNotFoundException is swallowed, so the post still goes out without an image.
            if (!TextUtils.isEmpty(mImagePath)) {
                if (isYuantu) {
                    File imageFile = new File(mImagePath);
                    if (imageFile.exists()) {
                        params.put("image", imageFile, "application/octet-stream");
                    }
                } else {
                    File file = ImageCompressUtils.getFile(this, mImagePath);
                    if (file.exists()) {
                        params.put("image", file, "application/octet-stream");
                    }
                }
            }
        } catch (FileNotFoundException e) {
        }
        // A repeatable entity can be resent if the client retries. Turning off the JSON streamer
        // keeps plain multipart form encoding.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure only dismisses the dialog; the user gets no message.
                mProgressDialog.cancel();
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mProgressDialog.cancel();
                JSONObject retJson = null;
                try {
                    retJson = new JSONObject(responseString);
                    // optString returns "" for a missing code, so that case falls into the else
                    // branch and toasts the message. Malformed JSON is only logged.
                    if (retJson.optString("code").equals("1")) {
                        Toast.makeText(mContext, "发布成功...", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String message = retJson.optString("message");
                        Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // onStart runs before the request is sent, so the dialog covers the whole upload.
                mProgressDialog.setMessage("发布中...");
                mProgressDialog.show();
            }
        });
    }

}
