/*
 * Lets a signed-in user pick one of several projects passed in from login, then fetches the user
 * record for that project and stores it locally. The intent must carry a serializable "projects"
 * list plus "uid" and "pwd"; each project becomes a radio button whose click records its index.
 * Confirming posts the choice, saves the returned user with the local password and the project's
 * province and city, writes the project id to preferences and opens the home screen. Leaving
 * through the toolbar calls User.deleteUser before finishing.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SelectProjectActivity extends ToolbarActivity {

    private RadioGroup mRadioGroup;
    private Button mButton;
    private List<LoginActivity.Project> projects;
    /**
     * Index into projects of the tapped button; -1 means nothing has been tapped yet, and it makes
     * the confirm button show a prompt instead of posting.
     */
    private  int selectNO=-1;
    private String uid;
    private String pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);
        // Unchecked cast of the intent extra; initView iterates the list directly, so the extra is
        // required.
        projects = (List<LoginActivity.Project>) getIntent().getSerializableExtra("projects");
        uid=getIntent().getStringExtra("uid");
        pwd=getIntent().getStringExtra("pwd");
        initView();
    }
    private void initView(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.deleteUser();
                finish();
            }
        });
        mButton= (Button) findViewById(R.id.commit_but);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        for (int i = 0; i < projects.size(); i++) {
            RadioButton tempButton = new RadioButton(this);
            tempButton.setTextSize(20f);
            // setPadding takes raw pixels, so the 80 left inset is not scaled by screen density.
            tempButton.setPadding(80,0,0,0);
            tempButton.setText(projects.get(i).title);
            // Copies the loop index into a final local so the listener can capture the value for
            // this button.
            final int finalI = i;
            tempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectNO= finalI;
                }
            });
            mRadioGroup.addView(tempButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        }

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectNO==-1){
                    Toast.makeText(mContext,"请选择项目...",Toast.LENGTH_LONG).show();
                    return;
                }
                RequestParams params=new RequestParams();
                params.add("ukey",uid);
                params.add("xmid",projects.get(selectNO).id);
                params.add("province",projects.get(selectNO).province);
                params.add("city",projects.get(selectNO).city);


                AsyncHttpHelper.post("api/get_users_msg.ashx",params,new ProgressResponseHandler(mContext){
                    @Override
                    public void onResponseString(String responseString) {
                        User.UserResult userResult= GsonUtils.fromJson(responseString,User.UserResult.class);
                        // A null parse result, or a reply that fails isValid, saves nothing; only
                        // the invalid case shows the server message.
                        if(userResult!=null){
                            if(!userResult.isValid()){
                                Toast.makeText(mContext,userResult.message,Toast.LENGTH_LONG).show();
                                return;
                            }

                            for(int i=0;i<userResult.list.size();i++){
                                Log.d("LoginActivity","uid="+userResult.list.get(i).uid);
                                Log.d("LoginActivity","name="+userResult.list.get(i).name);

                                User user=userResult.list.get(i);
                                user.localPwd=pwd;
                                user.province=projects.get(selectNO).province;
                                user.city=projects.get(selectNO).city;
                                // deleteUser runs before each save, so when the list holds several
                                // users, only the last one's save follows the final delete.
                                User.deleteUser();
                                user.save();

                            }
                            Log.d("LoginActivity","db="+ User.getUserFromDb().name);
                            // Stores the chosen project id under key "xmid" in the "xmid"
                            // preferences file; commit writes synchronously before the home screen
                            // starts.
                            SharedPreferences sp = mContext.getSharedPreferences("xmid", 0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("xmid",projects.get(selectNO).id);
                            editor.commit();
                            startActivity(new Intent(mContext,HomeActivity.class));
                            finish();

                        }
                    }
                });



            }
        });

    }
}
