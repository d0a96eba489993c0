/*
 * Drives phone-number registration: it loads a captcha image, requests an SMS code using that
 * captcha, then posts the account and, once the server accepts it, asks the user to pick one item
 * from a list the server returns for the phone number. The cookie returned with the captcha image
 * is kept in a field and sent back on the SMS request, so the captcha fetch has to complete before
 * the SMS button is useful. The SMS button is disabled while its request is in flight and then
 * runs a 90-step countdown on the main-thread handler. After the chosen item is saved, a
 * confirmation dialog closes the activity.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.LPXM;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends ToolbarActivity {
    private EditText mEditPhone;
    private EditText mEditPassword;
    private EditText mEditPassword2;
    private EditText mEditYanzheng;
    private EditText mEditcode;
    private ImageView mImgcode;
    private Button mBtnYanzheng;
    private Button mBtnRegist;
    private CheckBox mCheckBox;
    /**
     * Session cookie from the latest captcha response; it starts empty, so an SMS request sent
     * before any captcha has loaded carries an empty Cookie header.
     */
    private String cookie = "";
    /**
     * Created during field initialisation on the main thread, so runnables posted to it run on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // Clears cookies Ion kept from earlier requests; the captcha session is then carried only
        // by the manually stored cookie field.
        Ion.getDefault(this).getCookieMiddleware().clear();
        initView();

    }

    /**
     * Fetches a new captcha image and its session cookie; it is called once from initView and
     * again on every tap of the image.
     */
    private void initCode() {
        Ion.with(this).load("http://wuyou.example:8088/api/validatecode.aspx")
                .asInputStream().withResponse()
                .setCallback(new FutureCallback<Response<InputStream>>() {
                    @Override
                    public void onCompleted(Exception e, Response<InputStream> result) {
                        if (e != null) {
                            Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The cookie is replaced only when the response sets a non-empty one, so a
                        // refresh without Set-Cookie keeps the previous session.
                        if(!TextUtils.isEmpty(result.getHeaders().getHeaders().get("Set-Cookie"))){
                            cookie = result.getHeaders().getHeaders().get("Set-Cookie");
                        }

                        InputStream is = result.getResult();
                        // decodeStream yields null for bytes that are not an image, and
                        // setImageBitmap(null) then leaves the view blank.
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        mImgcode.setImageBitmap(bm);
                    }
                });

    }

    private void initView() {
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditPassword2 = (EditText) findViewById(R.id.edit_password2);
        mEditYanzheng = (EditText) findViewById(R.id.edit_yanzheng);
        mEditcode = (EditText) findViewById(R.id.edit_code);
        mImgcode = (ImageView) findViewById(R.id.img_code);
        mBtnYanzheng = (Button) findViewById(R.id.btn_yanzheng);
        mBtnRegist = (Button) findViewById(R.id.btn_regist);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // The first captcha is requested as soon as the views are bound, so the cookie is normally
        // set before the user can ask for an SMS.
        initCode();
        mImgcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCode();
            }
        });
        TextView textView2 = (TextView) findViewById(R.id.yonghuxieyi2);
        // Renders the agreement title in red through an HTML font tag, with the app name inside
        // book-title brackets.
        textView2.setText(Html.fromHtml("<font color='#F23030'>《" + getString(R.string.app_name) + "公司注册协议》</font>"));
        findViewById(R.id.yonghuxieyi2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, DefaultWebViewActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "http://203.0.113.10:8088/5U.html"));
            }
        });

        mBtnYanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEditPhone.getText().toString();
                // Only the length is checked: the phone text must be exactly 11 characters.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    Toast.makeText(RegistActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code=mEditcode.getText().toString();
                if(TextUtils.isEmpty(code)){
                    Toast.makeText(mContext,"请输入右侧图片验证码...",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled right after the request starts, so repeated taps cannot
                // send a second SMS; the callback re-enables it on failure.
                getYanzheng(code);
                mBtnYanzheng.setEnabled(false);

            }
        });
        mBtnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and the first failure shows its toast and stops: phone
                // length 11, password length 6 to 14 inclusive, non-empty SMS code, equal
                // passwords, agreement checked. For example, a 5-character password with an empty
                // SMS code reports only the password rule.
                if (TextUtils.isEmpty(mEditPhone.getText().toString()) || mEditPhone.getText().toString().length() != 11) {
                    Toast.makeText(RegistActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mEditPassword.getText().toString().length() > 14 || mEditPassword.getText().toString().length() < 6) {
                    Toast.makeText(RegistActivity.this, "请输入6位-14位长度的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mEditYanzheng.getText().toString())) {

                    Toast.makeText(RegistActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!mEditPassword.getText().toString().equals(mEditPassword2.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "输入的密码不一致...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(RegistActivity.this, "请同意并愿意接受《" + getString(R.string.app_name) + "》用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                regist(mEditPhone.getText().toString(), mEditPassword.getText().toString(), mEditYanzheng.getText().toString());


            }
        });
    }


    /**
     * Posts the account; the single password is sent as both p1 and p2, and the invite code field
     * is sent even when it is empty.
     */
    private void regist(final String userName, String password, String smsnum) {
        mBtnRegist.setEnabled(false);
        String yaoqingma = ((EditText) findViewById(R.id.yaoqingma)).getText().toString();
        Ion.with(this).load("http://wuyou.example:8088//api/post_register.ashx")
                .setBodyParameter("u", userName)
                .setBodyParameter("p1", password)
                .setBodyParameter("p2", password)
                .setBodyParameter("c", smsnum)
                .setBodyParameter("recode", yaoqingma)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Re-enabled before any result check, so every outcome, including a
                        // network error, frees the button.
                        mBtnRegist.setEnabled(true);
                        if (e != null || result == null) {
                            Toast.makeText(RegistActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // A body that is not JSON is logged and ignored without a toast.
                        if (jsonObject == null) {
                            return;
                        }
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        // The server message is shown for every parsed reply; only code 1
                        // continues to the list choice, keyed by the phone number.
                        Toast.makeText(RegistActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (code == 1) {
                            xuanzexiaoqu(userName);
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for the typed phone, passing the captcha text and the captcha session
     * cookie, with a 15-second timeout.
     */
    private void getYanzheng(String code) {

        Ion.with(this).load("POST","http://wuyou.example:8088//api/post_sendSMS.ashx").addHeader("Cookie",cookie).setTimeout(15*1000)
                .setBodyParameter("tel", mEditPhone.getText().toString())
                .setBodyParameter("code", code)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(e!=null){
                    mBtnYanzheng.setEnabled(true);
                    Toast.makeText(RegistActivity.this,"网络错误!",Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject response = new JSONObject(result);
                    String code=response.optString("code");
                    // Only a non-empty code other than "1" stops here; a reply with no code, or a
                    // body that fails to parse, continues to the sent message and countdown below.
                    if(!TextUtils.isEmpty(code)&&!code.equals("1")){
                        mBtnYanzheng.setEnabled(true);
                        Toast.makeText(RegistActivity.this,response.optString("message"),Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (JSONException e1) {
                    mBtnYanzheng.setEnabled(true);
                    e1.printStackTrace();

                }
                Toast.makeText(RegistActivity.this, "短信验证码已发送至您的手机...", Toast.LENGTH_SHORT).show();
                        mBtnYanzheng.setEnabled(false);
                mBtnYanzheng.setTextColor(Color.GRAY);

                // Starts the countdown one second from now; the first tick shows 90.
                handler.postDelayed(runnable, 1000);
            }
        });



    }
    /**
     * Seconds left on the SMS button; it is reset to 90 when the countdown ends, so the next
     * request starts from the full count.
     */
    private int recLen=90;
    // Counts down on the SMS button once per second, then re-enables it
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // With recLen at 90, the button shows 90, 89 … 1 over 90 ticks, and the 91st tick,
            // about 91 seconds after the send, restores the label and enables the button.
            if(recLen==0){
                recLen = 90;
                mBtnYanzheng.setEnabled(true);
                mBtnYanzheng.setText("获取验证码");
                mBtnYanzheng.setTextColor(getResources().getColor(R.color.red3));
                return;
            }

            mBtnYanzheng.setText("" + recLen);
            recLen--;
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * 配置物业的小区名称
     * @param textPhone
     */
    private void xuanzexiaoqu(final String textPhone){
        // Loads the list for the new account, using the phone number as the ukey query value; an
        // empty list ends the flow with no dialog and leaves the user on this screen.
        AsyncHttpHelper.get("api/get_lpxm.ashx?ukey="+textPhone, null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                final LPXM.LPXMResult lpxmResult=GsonUtils.fromJson(responseString,LPXM.LPXMResult.class);
                if(lpxmResult.list.isEmpty()){
                    return;
                }
                final String[] strings=new String[lpxmResult.list.size()];
                // One-element array so the click listener can change the chosen id; it starts as
                // the first item's id to match the dialog's preselected index 0, so confirming
                // without a tap picks the first item.
                final int[] xmid={lpxmResult.list.get(0).xmid};
                for(int i=0;i<lpxmResult.list.size();i++){
                    strings[i]=lpxmResult.list.get(i).xmmc;
                }
                // The dialog is not cancelable, so back presses and outside taps do not dismiss it
                // and the user has to confirm a choice.
                new AlertDialog.Builder(RegistActivity.this)
                        .setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                xmid[0] =lpxmResult.list.get(which).xmid;
                            }
                        }).setCancelable(false)
                        .setTitle("请选择小区")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams requestParams=new RequestParams();
                                requestParams.put("ukey",textPhone);
                                requestParams.put("xmid",""+xmid[0]);
                                // roomcode is always sent as the fixed string "0".
                                requestParams.put("roomcode","0");
                                AsyncHttpHelper.post("Account/UserUpdate.ashx",requestParams,new ProgressResponseHandler(RegistActivity.this){
                                    @Override
                                    public void onResponseString(String responseString) {
                                        JSONObject jsonObject=null;
                                        try {
                                            jsonObject=new JSONObject(responseString);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if(jsonObject==null){
                                            return;
                                        }

                                        // Code 1 opens a dialog whose confirm button closes this
                                        // activity; any other code only shows the server message.
                                        if(jsonObject.optInt("code")==1){
                                            new AlertDialog.Builder(RegistActivity.this).setMessage("注册成功，是否跳转到登录页...")
                                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    }).show();

                                        }else{
                                            Toast.makeText(RegistActivity.this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
    }







    // bytes转换成Bitmap
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // Returns null for a null or empty array without calling the decoder; otherwise it decodes
        // the whole array.
        return bytes != null && bytes.length != 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length):null;
    }


}
