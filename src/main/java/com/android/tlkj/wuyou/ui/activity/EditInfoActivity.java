/*
 * Edits one field of the user profile or, in visitor mode, collects an owner card number. The
 * "content" extra chooses the mode. "访客到访" expects a 10-character card number, stores it in the
 * "yezhuxinxikahao" preferences and opens GuestActivity; any other value prefills the text box. On
 * commit, updateUserData posts the trimmed text under the field name given by the "key" extra,
 * along with ukey, xmid, province and city from the stored user. Success on "room" deletes the
 * local user and returns to login after one second; other keys finish with RESULT_OK.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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

public class EditInfoActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // The content extra must be present, because equals is called on it directly.
        final String content = getIntent().getStringExtra("content");
        final EditText editText = (EditText) findViewById(R.id.edit_info);
        Button commitBut=(Button)findViewById(R.id.commit_but);
        if (content.equals("访客到访")){
        	editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        	editText.setHint("首次使用本功能，请先输入您的业主信息卡号");
        	commitBut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String kahao=editText.getText().toString();
					if (TextUtils.isEmpty(kahao)) {
						Toast.makeText(mContext, "请输入业主信息卡号", Toast.LENGTH_LONG).show();
						return;
					}
					// Only the length is checked: "123456789" (9 characters) is rejected. The
					// numeric input type limits the keyboard to digits.
					if (kahao.length()!=10) {
						Toast.makeText(mContext, "业主信息卡号为10位数字，请核实！", Toast.LENGTH_LONG).show();
						return;
					}
					SharedPreferences sp=mContext.getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("kahao", kahao);
					// commit writes synchronously, so the number is saved before GuestActivity
					// starts.
					editor.commit();
					Intent it=new Intent(mContext, GuestActivity.class);
					it.putExtra("title", "访客到访");
					it.putExtra("kahao", kahao);
					startActivity(it);
					// Finishing keeps this entry screen out of the back stack behind
					// GuestActivity.
					finish();
				}
			});
        	// Visitor mode stops here, so none of the profile-edit setup below applies.
        	return;
		}
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
        // The contact field gets a numeric keyboard, chosen by the "title" extra.
        if ("联系方式".equals(getIntent().getStringExtra("title"))){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        commitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a value made only of spaces counts as empty and is not sent.
                String data = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(data)) {
                    updateUserData(data);
                } else {
                    Toast.makeText(mContext, "您还没有输入任何内容...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void updateUserData(String data) {
        String key = getIntent().getStringExtra("key");
        // Without a key extra there is no field name to send, so the commit does nothing.
        if (TextUtils.isEmpty(key)) return;
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(mContext));
        params.put("province", User.getUserFromDb().province);
        params.put("city", User.getUserFromDb().city);
        
        // The edited value is sent under whatever parameter name the caller passed as key.
        params.put(key, data);
        
        AsyncHttpHelper.post("Account/UserUpdate.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                if (baseModel == null) return;
                if (baseModel.isValid()) {
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    // A room change deletes the stored user; after 1000 ms it opens LoginActivity
                    // with CLEAR_TOP and finishes this screen.
                    if (key.equals("room")){
                        User.deleteUser();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        },1000);
                    } else {
                        // RESULT_OK tells a caller that started this activity for a result that
                        // the update succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }

                } else {
                    // Shows the server's message; the "" prefix turns a null message into the text
                    // "null" instead of throwing.
                    Toast.makeText(mContext, "" + baseModel.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
