/*
 * Sign-in takes two requests. login posts name and pwd to Account/UserLogin.ashx and gets back the
 * user's projects. With one project, loadUser posts to api/get_users_msg.ashx, saves the returned
 * users with the password and area, writes the xmid preference, opens HomeActivity and closes this
 * screen. With several projects, the list and the credentials go to SelectProjectActivity instead.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录：手机号和密码登录后取用户所在的小区（项目）。只有一个小区时直接取该小区的用户信息进入首页，
 * 多个小区时到 SelectProjectActivity 选择。
 */
public class LoginActivity extends ToolbarActivity {

    /**
     * 登录返回的一个小区：id 为 xmid，title 为小区名称。
     */
    public static class Project implements Serializable {
        /**
         * Public fields filled by Gson. The class is Serializable so the ArrayList of projects can
         * go into an Intent extra.
         */
        public String id;
        public String title;
        public String province;
        public String city;

        public static class ProjectResult extends BaseModel {
            /**
             * Maps the reply's "result" key onto list; the rest of the envelope comes from
             * BaseModel.
             */
            @SerializedName("result")
            public ArrayList<Project> list;
        }
    }

    private EditText mPhone;
    private EditText mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhone = (EditText) findViewById(R.id.login_phone);
        mPwd = (EditText) findViewById(R.id.login_pwd);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed but the password is sent exactly as typed, so spaces in it
                // count.
                login(mPhone.getText().toString().trim(), mPwd.getText().toString());
            }
        });
        findViewById(R.id.login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWithData(RegistActivity.class, null);
            }
        });
    }

    private void login(final String uid, final String pwd) {
        // If either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(mContext, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("name", uid);
        params.add("pwd", pwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                Project.ProjectResult projectResult = GsonUtils.fromJson(responseString, Project.ProjectResult.class);
                // A reply that does not parse ends the step here with no toast of its own.
                if (projectResult == null) {
                    return;
                }
                // The checks run in order. An invalid reply shows the server message; a valid
                // reply with a null or empty list shows login_no_project; one project goes
                // straight on; more than one opens the chooser.
                if (!projectResult.isValid()) {
                    Toast.makeText(mContext, projectResult.message, Toast.LENGTH_LONG).show();
                } else if (projectResult.list == null || projectResult.list.isEmpty()) {
                    Toast.makeText(mContext, R.string.login_no_project, Toast.LENGTH_LONG).show();
                } else if (projectResult.list.size() == 1) {
                    loadUser(uid, pwd, projectResult.list.get(0));
                } else {
                    // This screen is not finished, so Back from the project chooser returns to the
                    // login form.
                    startActivity(new Intent(mContext, SelectProjectActivity.class)
                            .putExtra("projects", projectResult.list)
                            .putExtra("uid", uid)
                            .putExtra("pwd", pwd));
                }
            }
        });
    }

    /**
     * 取用户在该小区的信息，连同本地密码、省市保存为登录用户，并记下小区 xmid。
     */
    private void loadUser(String uid, final String pwd, final Project project) {
        // The project's province and city are sent along with ukey and xmid.
        RequestParams params = new RequestParams();
        params.add("ukey", uid);
        params.add("xmid", project.id);
        params.add("province", project.province);
        params.add("city", project.city);
        AsyncHttpHelper.post("api/get_users_msg.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                if (userResult == null) {
                    return;
                }
                if (!userResult.isValid()) {
                    Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                    return;
                }
                // deleteUser runs before the loop, so whatever it removes cannot include the rows
                // saved just after it.
                User.deleteUser();
                for (User user : userResult.list) {
                    // Before each user is saved, it gets the typed password and the chosen
                    // project's province and city.
                    user.localPwd = pwd;
                    user.province = project.province;
                    user.city = project.city;
                    user.save();
                }
                SharedPreferences.Editor editor = getSharedPreferences("xmid", 0).edit();
                editor.putString("xmid", project.id);
                // commit writes synchronously, so the xmid is stored before HomeActivity starts.
                // Mode 0 is MODE_PRIVATE.
                editor.commit();
                startActivity(new Intent(mContext, HomeActivity.class));
                // finish takes the login screen off the back stack, so Back from the home screen
                // does not return here.
                finish();
            }
        });
    }
}
