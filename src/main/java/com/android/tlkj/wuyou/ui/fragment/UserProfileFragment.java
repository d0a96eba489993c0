/*
 * Shows the locally stored user's profile and lets the user change the avatar and some fields.
 * onActivityCreated binds the EditInfoView rows, labels them and fills them from
 * User.getUserFromDb(). Text edits come back through onActivityResult under EDIT_INFO, which calls
 * updateUser to fetch the user again, replace the stored record and refresh the rows through
 * setupUserData. An avatar tap first passes through the permissions dispatcher, then a
 * camera/gallery dialog. AvatarUtils handles the activity results that follow, and its crop
 * callback uploads the file, after which updateUser refreshes the profile again.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.EditInfoActivity;
import com.android.tlkj.wuyou.ui.activity.EditListActivity;
import com.android.tlkj.wuyou.ui.activity.EditPwdActivity;
import com.android.tlkj.wuyou.ui.view.EditInfoView;
import com.android.tlkj.wuyou.util.AvatarUtils;
import com.android.tlkj.wuyou.util.CircleTransformation;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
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
public class UserProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed by intentToEditInfo; onActivityResult checks it to decide whether to
     * reload the user from the server.
     */
    private static final int EDIT_INFO = 111;
    private View mAvatarView;
    private ImageView mAvatar;
    private EditInfoView mNameView;
    private EditInfoView mScoreView;
    private EditInfoView mAddressView;
    private EditInfoView mContactView;
    private EditInfoView mPwdView;
    private EditInfoView mEmailView;
    private EditInfoView mLdmctView;
    private EditInfoView mUnitcountView;
    private EditInfoView mRoomidView;
    /**
     * Created in onActivityCreated after the views are bound; the photo dialog and
     * onActivityResult both use it, so they rely on onActivityCreated having run.
     */
    private AvatarUtils mAvatarUtils;

    public UserProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews finds its views through getView(), which only works once this method has
        // returned the inflated layout.
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initViews must run first, because setupUserData writes into the row fields that
        // initViews assigns.
        setupUserData();
        mAvatarUtils = new AvatarUtils(this);
    }

    private void initViews() {
        mAvatarView = getView().findViewById(R.id.avatar_layout);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        mNameView = (EditInfoView) getView().findViewById(R.id.name_layout);
        mScoreView = (EditInfoView) getView().findViewById(R.id.score_layout);
        mAddressView = (EditInfoView) getView().findViewById(R.id.address_layout);
        mPwdView = (EditInfoView) getView().findViewById(R.id.password_layout);
        mContactView = (EditInfoView) getView().findViewById(R.id.contact_layout);
        mEmailView = (EditInfoView) getView().findViewById(R.id.email_layout);
        mLdmctView = (EditInfoView) getView().findViewById(R.id.ldmc_layout);
        mUnitcountView = (EditInfoView) getView().findViewById(R.id.unitcount_layout);
        mRoomidView = (EditInfoView) getView().findViewById(R.id.roomid_layout);
        mNameView.setName("姓名");
        mNameView.setImage(R.drawable.xingming);
        mScoreView.setName("积分");
        mScoreView.setImage(R.drawable.jifen);
        mAddressView.setName("楼栋信息");
        mAddressView.setImage(R.drawable.loudongguanli);
        mPwdView.setName("密码");
        mPwdView.setImage(R.drawable.mima);
        mContactView.setName("联系方式");
        mContactView.setImage(R.drawable.lianxifangshi);
        mEmailView.setName("邮箱");
        mEmailView.setImage(R.drawable.youxiang);
        // These three rows get a label but no icon.
        mLdmctView.setName("楼栋号");
        mUnitcountView.setName("单元号");
        mRoomidView.setName("房间号");

        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        mScoreView.setOnClickListener(this);
        mAddressView.setOnClickListener(this);
        mPwdView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mEmailView.setOnClickListener(this);
        mLdmctView.setOnClickListener(this);
        mUnitcountView.setOnClickListener(this);
        mRoomidView.setOnClickListener(this);
        // Without a stored user the rows keep only their labels and the avatar keeps its layout
        // image.
        if (User.getUserFromDb() == null) {
            return;
        }
        // Appends the stored photo path to the server base and resizes to the avatar dimension in
        // both directions, then center-crops and cuts a circle. The placeholder shows while
        // loading and the launcher icon shows on failure; setupUserData repeats the same load.
        Picasso.with(getActivity())
                .load("http://api.example:8088/" + User.getUserFromDb().photo)
                .placeholder(R.drawable.img_circle_placeholder)
                .error(R.drawable.ic_launcher)
                .resize(getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                        getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size))
                .centerCrop()
                .transform(new CircleTransformation())
                .into(mAvatar);
    }

    /**
     * 设置用户的信息
     */
    private void setupUserData() {
        User user = User.getUserFromDb();
        if (user == null) {
            return;
        }
        // When photo is null or empty the load is skipped, leaving whatever initViews set.
        if (!TextUtils.isEmpty(user.photo)) {
            Picasso.with(getActivity())
                    .load("http://api.example:8088/" + User.getUserFromDb().photo)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_launcher)
                    .resize(getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                            getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size))
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(mAvatar);
        }
        mNameView.setContent(user.name);
        mScoreView.setContent(user.Score);
        // Joins xmmc, ldmc, unitid, the unit label and roomid with no separators, e.g. xmmc "A",
        // ldmc "3", unitid "2", roomid "101" gives "A32单元101".
        mAddressView.setContent(user.xmmc+user.ldmc + user.unitid + "单元" + user.roomid);
        // For the "游客" value of xmmc, only xmmc is shown and the building parts are dropped.
        if(user.xmmc.equals("游客")){
            mAddressView.setContent(user.xmmc);
        }
        // The password row always shows empty content; changing it goes through EditPwdActivity
        // instead.
        mPwdView.setContent("");
        mContactView.setContent(user.tel);
        mEmailView.setContent(user.email);
        mLdmctView.setContent(user.ldmc);
        mUnitcountView.setContent(user.unitid);
        mRoomidView.setContent(user.roomid);
    }

    @Override
    public void onClick(View v) {
        // The name, score and address rows have click listeners but no case here, so tapping them
        // does nothing.
        switch (v.getId()) {
            case R.id.avatar_layout:
                // Goes through the generated dispatcher rather than calling pickPhotoDialog
                // directly, so that the camera and storage permissions are checked or requested
                // first.
                UserProfileFragmentPermissionsDispatcher.pickPhotoDialogWithPermissionCheck(UserProfileFragment.this);
                break;
            case R.id.contact_layout:
                // The key ("tel", "email", "room") tells EditInfoActivity which field is edited;
                // only these launches return under EDIT_INFO and trigger a reload.
                intentToEditInfo(mContactView.getName(), mContactView.getContent(), "tel");
                break;
            case R.id.email_layout:
                intentToEditInfo(mEmailView.getName(), mEmailView.getContent(), "email");
                break;
            // Both rows open the same list screen, told apart only by the title taken from the
            // tapped row's label. It is started without a request code, so returning does not
            // reload the user.
            case R.id.ldmc_layout:
            case R.id.unitcount_layout:
                Intent listIntent = new Intent(getActivity(), EditListActivity.class);
                listIntent.putExtra("title", ((EditInfoView) v).getName());
                listIntent.putExtra("ldbh", User.getUserFromDb().ldbh);
                startActivity(listIntent);
                getActivity().overridePendingTransition(R.anim.activity_open_in_from_right,
                        R.anim.activity_open_out_from_right);
                break;
            case R.id.roomid_layout:
                intentToEditInfo(mRoomidView.getName(), mRoomidView.getContent(), "room");
                break;
            case R.id.password_layout:
                // Started without a request code, so returning from the password screen does not
                // call updateUser.
                Intent pwdIntent = new Intent(getActivity(), EditPwdActivity.class);
                pwdIntent.putExtra("title", "修改密码");
                startActivity(pwdIntent);
                getActivity().overridePendingTransition(R.anim.activity_open_in_from_right,
                        R.anim.activity_open_out_from_right);
        }
    }

    /**
     * The dispatcher calls this only once all three permissions are granted, either directly or
     * after the request result.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void pickPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示:")
                .setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked on each choice before either intent, so without storage neither
                        // camera nor gallery is launched.
                        if (!Utils.isHasSDCard()) {
                            Toast.makeText(getActivity(), "未检测到存储卡...", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // which is the index into the items array: 0 is the camera and 1 is the
                        // gallery; Cancel passes neither here.
                        if (which == 0) {
                            mAvatarUtils.intentToCapture();
                        } else if (which == 1) {
                            mAvatarUtils.intentToGallery();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }


    /**
     * Opens EditInfoActivity with title, current content and key, expecting a result under
     * EDIT_INFO.
     */
    private void intentToEditInfo(String name, String content, String key) {
        Intent intent = new Intent(getActivity(), EditInfoActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("content", content);
        intent.putExtra("key", key);
        startActivityForResult(intent, EDIT_INFO);
        getActivity().overridePendingTransition(R.anim.activity_open_in_from_right,
                R.anim.activity_open_out_from_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UserFragment", "onActivityResult");
        // Every result goes to AvatarUtils first, whatever its request code; interpreting capture,
        // gallery or crop codes is left to it. The crop callback is registered again on each
        // result.
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File cropPhotoFile, Intent data) {
                uploadAvatarFile(cropPhotoFile);
            }
        });
        // Only a successful return from the edit screen reloads the user, using the stored uid and
        // localPwd as credentials.
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_INFO) {
            updateUser(getActivity(), User.getUserFromDb().uid, User.getUserFromDb().localPwd);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the cropped file as "faceimg" together with ukey, xmid and targetid 0. A missing file
     * or a FileNotFoundException ends the method silently with no request sent.
     */
    private void uploadAvatarFile(File file) {
        Log.d("uploadAvatarFile", "" + file.getAbsolutePath());
        if (!file.exists()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", 0);
        try {
            params.put("faceimg",file,"application/octet-stream");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        params.setHttpEntityIsRepeatable(true);
        // Keeps the parameters encoded as a multipart form instead of streamed JSON, so the file
        // part is sent as binary.
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                Log.d("UserP", "" + responseString);
                try {
                    JSONObject response = new JSONObject(responseString);
                    // optString gives "" when code is absent, so a missing code takes the error
                    // branch and shows the message, possibly empty.
                    String code = response.optString("code");
                    if(code.equals("1")){
                        Toast.makeText(getActivity(),"修改成功...",Toast.LENGTH_SHORT).show();
                        // On success the profile is fetched again, so the new photo path reaches
                        // the stored user and setupUserData reloads the avatar.
                        updateUser(getActivity(),User.getUserFromDb().uid,User.getUserFromDb().localPwd);
                    }else{
                        String message = response.optString("message");
                        Toast.makeText(getActivity(),""+message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Repeats the login request to get fresh user data, sending uid as both ukey and name. On a
     * valid reply each listed user replaces the stored one, keeping the old province and city and
     * taking pwd as localPwd, and then the rows are refreshed.
     */
    public void updateUser(final Context context, String uid, final String pwd) {
        RequestParams params = new RequestParams();
        params.add("ukey", uid);
        params.add("name", uid);
        params.add("pwd", pwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(context) {
            @Override
            public void onResponseString(String responseString) {
                User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                if (userResult != null) {
                    // An invalid reply shows the server message; a reply that does not parse into
                    // a result is ignored.
                    if (!userResult.isValid()) {
                        Toast.makeText(context, userResult.message, Toast.LENGTH_LONG).show();
                    } else {
                        for (int i = 0; i < userResult.list.size(); i++) {
                            Log.d("", "uid=" + userResult.list.get(i).uid);
                            Log.d("", "name=" + userResult.list.get(i).name);
                            User user = userResult.list.get(i);
                            // Province and city are read before deleteUser removes the old record.
                            // With several entries, each one copies from the entry saved just
                            // before it, and the last one saved is what remains.
                            user.province = User.getUserFromDb().province;
                            user.city = User.getUserFromDb().city;
                            user.localPwd = pwd;
                            User.deleteUser();
                            user.save();
                        }
                        Log.d("", "db=" + User.getUserFromDb().name);
                        // Rebuilds every row from the newly saved record.
                        setupUserData();
                    }
                }
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        ToastUtil.showToast(getActivity(), "无此权限将导致无法选择图片");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        Utils.showAlert(getActivity(), "因您拒绝提供此权限，所以将无法选择图片");
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage("需要提供此权限才可选择图片")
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
        // Forwards the result so the dispatcher can match its request code and call
        // pickPhotoDialog, notAsk or denied.
        UserProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
