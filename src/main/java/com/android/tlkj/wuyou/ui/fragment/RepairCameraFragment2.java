/*
 * Photo-attachment child fragment of a repair form: MainFragment's picker fills mSelectPath, and
 * the commit button hands submission to the enclosing RepairFragment. startUploadFiles takes a
 * target id and posts each selected photo through uploadFiles, counting successful replies in
 * uploadedCount against lastPhotoIndex. When no photos are selected, or when the last expected
 * success arrives, it shows a toast and opens DefaultWebViewActivity on the user's repair-record
 * page. The final upload also clears the selections here and in the parent.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.util.ImageCompressUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairCameraFragment2 extends MainFragment{
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    private int uploadedCount = 0;
    private int lastPhotoIndex;

    private Button mCommitBut;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCommitBut = (Button) getView().findViewById(R.id.commit);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This fragment must be nested in a RepairFragment. Any other parent makes the
                // cast fail, and with no parent getParentFragment returns null.
                RepairFragment repairFragment = (RepairFragment)getParentFragment();
                repairFragment.uploadDataFromNet();
            }
        });

    }


    /**
     * Public entry for the photo step; it is given the target id that every upload in the batch
     * attaches to.
     */
    public void startUploadFiles(String targetid) {
        int size = mSelectPath.size();
        // No photos means there is nothing else to send, so success is reported and the record
        // page opens immediately.
        if (size == 0) {
            ToastUtil.showToast(getActivity(),"发送成功...");
            Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
            intent.putExtra("title", "我的报修记录");
            // The page is keyed by the current user's uid, the same as in the final-upload branch
            // of uploadFiles.
            intent.putExtra("url", "http://repair.example:8088/Repair/?ukey=" + User.getUserFromDb().uid);
            startActivity(intent);
        } else {
            lastPhotoIndex = size -1;
            // count uploads of this batch from zero
            uploadedCount = 0;
            // isYuantu chooses between sending each selected path as is and sending the absolute
            // path of the file that ImageCompressUtils.getFile returns for it.
            if (isYuantu) {
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    uploadFiles(targetid, path);
                    Log.d("phototest", path);
                }
            } else {
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    File file = ImageCompressUtils.getFile(getActivity(), path);
                    String absolutePath = file.getAbsolutePath();
                    uploadFiles(targetid, absolutePath);
                    Log.d("压缩phototest", absolutePath);
                }
            }
        }

    }

    /**
     * 上传文件
     */
    public void uploadFiles(String targetid, String path) {
        // The request has the same shape as the image upload in PraiseFragment, except that the
        // image goes under the field repairimg.
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);
        File file = null;

        try {
            file = new File(path);
            // A missing file throws FileNotFoundException here, and that photo is skipped with no
            // request sent.
            params.put("repairimg", file, "application/octet-stream");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.optString("code").equals("1")) {

                        // With 3 photos lastPhotoIndex is 2. Successes one and two raise the count
                        // to 1 and then 2; the third finds 2 and finishes the batch. It clears
                        // this grid first, then opens the record page and clears the parent's
                        // data.
                        if (uploadedCount == lastPhotoIndex) {
                            clearData();
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                            intent.putExtra("title", "我的报修记录");
                            intent.putExtra("url", "http://repair.example:8088/Repair/?ukey=" + User.getUserFromDb().uid);
                            startActivity(intent);
                            RepairFragment repairFragment = (RepairFragment) getParentFragment();
                            repairFragment.clearData();

                        } else {
                            uploadedCount++;
                        }
                        Log.d("RepairCameraFragment", "count=" + uploadedCount);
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

    /**
     * Empties the selection list and rebuilds the grid from it, so the next submission starts with
     * no photos.
     */
    private void clearData() {
        mSelectPath.clear();
        mainGridAdapter.setData(toImages(mSelectPath));
        mainGridAdapter.notifyDataSetChanged();
    }
}
