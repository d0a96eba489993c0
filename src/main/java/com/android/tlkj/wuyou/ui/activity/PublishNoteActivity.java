/*
 * Composes and publishes a note of the type given by the "id" intent extra. Images can be attached
 * through a camera fragment and a voice recording through a recorder fragment. Publishing first
 * posts the text, or a placeholder when only media is attached, and reads the new note's targetid
 * from the reply. Each attached fragment is then asked to upload its files against that id. A
 * toolbar icon switches the bottom area between the soft keyboard and the recorder panel.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.fragment.NotePadCameraFragment2;
import com.android.tlkj.wuyou.ui.fragment.NotePadRecorderFragment;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishNoteActivity extends ToolbarActivity {

    EditText editText;
    FrameLayout frameLayout;
    /**
     * True while the recorder panel is shown and the keyboard is hidden; each tap on icon3 flips
     * it.
     */
    boolean keyboardB = false;
    ImageView imageView;
    NotePadCameraFragment2 notePadCameraFragment2;
    NotePadRecorderFragment notePadRecorderFragment;
    String typeid = "";
    String content = "";
    /**
     * Recomputed on every publish; when true, the activity finishes as soon as the text post
     * succeeds.
     */
    boolean noMedia = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish);
        typeid = getIntent().getStringExtra("id");
        // The fragments are created before initView, so their fields are set before any handler it
        // installs can use them.
        initFragment();
        initView();

    }

    private void initView() {
        editText = (EditText) findViewById(R.id.edittext);
        frameLayout = (FrameLayout) findViewById(R.id.content_layout);
        // The recorder panel starts hidden, matching keyboardB starting as false.
        frameLayout.setVisibility(View.GONE);

        ((TextView) mToolbar.findViewById(R.id.righttext)).setText("发布");
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDataFromNet();
            }
        });

        findViewById(R.id.icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notePadCameraFragment2.goSelect(true);
            }
        });

        findViewById(R.id.icon2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notePadCameraFragment2.goSelect();
            }
        });

        // Toggles between the keyboard and the recorder panel
        imageView = (ImageView) findViewById(R.id.icon3);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (keyboardB) {
                    imageView.setImageResource(R.drawable.luyin);
                    frameLayout.setVisibility(View.GONE);
                    keyboopen(true);

                } else {
                    imageView.setImageResource(R.drawable.jianpan);
                    keyboopen(false);
                    frameLayout.setVisibility(View.VISIBLE);
                }
                keyboardB = !keyboardB;

            }
        });

    }

    /**
     * To show the keyboard, the edit text is first made focusable and focused so the forced show
     * has a target. Nothing happens when the input method service is unavailable.
     */
    void keyboopen(boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (open) {
            if (imm != null) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        } else {
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void initFragment() {
        notePadCameraFragment2 = new NotePadCameraFragment2();
        notePadRecorderFragment = new NotePadRecorderFragment();
        // The recorder goes into the panel container and the camera fragment into its own
        // container, in two separate commits. Both are found again through getFragments when
        // uploading.
        getSupportFragmentManager().beginTransaction().add(R.id.content_layout, notePadRecorderFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.camera_layout, notePadCameraFragment2).commit();
    }

    /**
     * overridePendingTransition runs after finish so that the custom exit animation applies to
     * this close.
     */
    public void gofinish() {
        finish();
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_scroll_to_right);
    }

    public void uploadDataFromNet() {

        // noMedia is true only when no images are selected, the recording path is not a file and
        // its length is under 10. Any selected image, or a recording file that exists, makes it
        // false.
        File file = new File(notePadRecorderFragment.mFileName);
        if (notePadCameraFragment2.mSelectPath.size() == 0 && !file.isFile() && file.length() < 10) {
            noMedia = true;
        } else {
            noMedia = false;
        }

        // canCommit also sets content, so it has to run before the params are built.
        if (canCommit()) {

            User user = User.getUserFromDb();

            RequestParams params = new RequestParams();
            params.put("ukey", user.uid);
            params.put("type", typeid);
            params.put("content", content);
            AsyncHttpHelper.post("api/post_addnote.ashx", params, new ProgressResponseHandler(this, "正在提交..") {
                @Override
                public void onResponseString(String responseString) {
                    // An empty reply is ignored and the activity stays open.
                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }

                    try {
                        JSONObject response = new JSONObject(responseString);

                        // The code is compared as the string "1"; optString converts a numeric 1
                        // to "1", so that matches too.
                        if (response.optString("code").equals("1")) {

                            JSONArray jsonArray = response.optJSONArray("result");
                            String targetid = "";
                            // When the result holds several entries, only the last targetid is
                            // kept; with no entries it stays empty.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                targetid = jsonArray.getJSONObject(i).optString("targetid");
                            }

                            // Text-only notes finish right away; with media, the activity stays
                            // open while the fragments upload.
                            if (noMedia) {
                                Toast.makeText(PublishNoteActivity.this, "发送成功...", Toast.LENGTH_SHORT).show();
                                gofinish();
                            }

                            // Attached images and recordings are uploaded against the new note id
                            List<Fragment> fragmentList =getSupportFragmentManager().getFragments();
                            Log.d(fragmentList.size()+"===","childfragment");
                            // Fragments are matched by runtime type, so any other fragment in the
                            // manager is skipped.
                            for (Fragment fragment:fragmentList){
                                if (fragment instanceof NotePadCameraFragment2) {
                                    ((NotePadCameraFragment2) fragment).startUploadFiles(targetid);
                                } else if (fragment instanceof NotePadRecorderFragment) {
                                    ((NotePadRecorderFragment) fragment).uploadFileFromNet(targetid);
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }

    /**
     * Decides what is sent as content and whether to publish. Typed text wins. With no text,
     * selected images give the placeholder "#图片#"; failing that, a recording file over 10 bytes
     * gives "#录音#". With none of these it shows a toast and returns false. For example, empty text
     * with one selected image and a recording sends the image placeholder.
     */
    private boolean canCommit() {

        if (TextUtils.isEmpty(editText.getText().toString())) {
            if (notePadCameraFragment2.mSelectPath.size() > 0) {
                content = "#图片#";
                return true;
            } else {
                File file = new File(notePadRecorderFragment.mFileName);
                if (file.isFile() && file.length() > 10) {
                    content = "#录音#";
                    return true;
                } else {
                    Toast.makeText(mContext, "请输入内容...", Toast.LENGTH_SHORT).show();
                    return false;
                }

            }
        } else {
            content = editText.getText().toString();
            return true;
        }
    }
}
