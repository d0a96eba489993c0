/*
 * Lets the signed-in user change their password. A click handler checks the typed old password
 * against the one stored on the locally saved User, and checks that the two new entries match.
 * modifyPwd then posts the new password along with the user's uid, province, city and the stored
 * xmid. When the server answers with a valid BaseModel, the local user is deleted and, one second
 * later, the login screen opens and this screen closes, so the user must sign in again with the
 * new password.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

public class EditPwdActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        final EditText oldEdit = (EditText) findViewById(R.id.old_pwd);
        final EditText newEdit = (EditText) findViewById(R.id.new_pwd);
        final EditText newEdit2 = (EditText) findViewById(R.id.new_pwd2);
        Button commitBut = (Button) findViewById(R.id.commit_but);
        commitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored user is read fresh on each click, and its localPwd is the value the
                // old password must match.
                User data = User.getUserFromDb();
                String oldPwd = oldEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(mContext, "旧密码不能为空...", Toast.LENGTH_LONG).show();
                    return;
                }
                // All inputs are trimmed before comparing, so a typed " abc " matches a stored
                // "abc". The checks run in order, and the first failure shows one toast and stops.
                if (!oldPwd.equals(data.localPwd)) {
                    Toast.makeText(mContext, "旧密码输入错误...", Toast.LENGTH_LONG).show();
                    return;
                }
                String newPwd = newEdit.getText().toString().trim();
                String newPwd2 = newEdit2.getText().toString().trim();
                if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd2)) {
                    Toast.makeText(mContext, "新密码不能为空...", Toast.LENGTH_LONG).show();
                    return;
                }
                // Both new entries are trimmed the same way, so "123" and "123 " count as
                // matching.
                if (!newPwd.equals(newPwd2)) {
                    Toast.makeText(mContext, "两次输入的密码不一致...", Toast.LENGTH_LONG).show();
                    return;
                }
                modifyPwd(newPwd);
            }
        });
    }

    private void modifyPwd(String pwd) {
        RequestParams params = new RequestParams();
        // Each parameter reads User.getUserFromDb() again rather than reusing the copy from
        // onClick; ukey carries the user's uid.
        params.put("ukey", User.getUserFromDb().uid);
        params.put("pwd", pwd);
        params.put("province", User.getUserFromDb().province);
        params.put("city", User.getUserFromDb().city);
        params.put("xmid", PreferenceManager.getXMID(mContext));
        AsyncHttpHelper.post("Account/UserUpdate.ashx", params, new ProgressResponseHandler(
                mContext) {
            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                // An unparseable reply yields null, and then nothing is shown. Otherwise isValid
                // decides success; on failure the server's message is shown, and the "" prefix
                // makes a null message print as "null".
                if (baseModel != null) {
                    if (baseModel.isValid()) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                        // The stored user is deleted before the delayed jump, so it is already
                        // gone when LoginActivity starts.
                        User.deleteUser();
                        // new Handler() binds to the Looper of the thread running this callback,
                        // and the Runnable fires after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the
                                // task is brought forward and the activities above it are closed;
                                // finish() also removes this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(mContext, "" + baseModel.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
