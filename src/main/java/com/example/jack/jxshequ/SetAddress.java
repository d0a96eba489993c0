/*
 * Provides a form screen that creates or edits a delivery address. It prefills the fields from
 * Intent extras and validates them when the post button is tapped. It then builds an AddressBean
 * with fixed region and zipcode values and posts its Gson JSON, either to the add endpoint or,
 * when editing, to the edit endpoint together with the address id. Both replies go to callbacks
 * that finish the screen on code 1 and otherwise show the server's message.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

/**
 * Description:添加/修改地址的页面
 */
public class SetAddress extends BaseActivity {
    private TextView title;
    //收件人
    private EditText address_consignee;
    //地址
    private EditText address_address;
    //电话
    private EditText address_phone;
    //电话
    private EditText address_editphone;
    private TextView setaddress_post;
    private String stringaddress_consignee;
    private String stringaddress_address;
    private String stringaddress_phone = "";
    private String stringaddress_editphone;
    private int susse = 0;
    private int addressid;
    /**
     * Chooses between the edit and add requests in setaddress.
     */
    private boolean isEdit = false;
    /**
     * Passed through unchanged into the saved bean; it is 0 when the caller gives no moren extra.
     */
    private int moren = 0;


    /**
     * 绑定控件id
     */
    void bindFind() {
        title = (TextView) findViewById(R.id.title);
        address_consignee = (EditText) findViewById(R.id.address_consignee);
        address_address = (EditText) findViewById(R.id.address_address);
        address_phone = (EditText) findViewById(R.id.address_phone);
        address_editphone = (EditText) findViewById(R.id.address_editphone);
        setaddress_post = (TextView) findViewById(R.id.setaddress_post);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setaddress);
        bindFind();
        title.setText("添加地址");

        // With no bool extra this defaults to true, so the edit request is used unless the caller
        // explicitly passes false.
        isEdit = getIntent().getBooleanExtra("bool", true);
        moren = getIntent().getIntExtra("moren", 0);
        // Defaults to 0 and is used only by the edit request.
        addressid = getIntent().getIntExtra("addressid", 0);
        // A missing string extra gives null, which setText shows as an empty field, so the same
        // code serves both adding and editing.
        address_consignee.setText(getIntent().getStringExtra("name"));
        address_address.setText(getIntent().getStringExtra("address"));
        address_phone.setText(getIntent().getStringExtra("phone"));
        address_editphone.setText(getIntent().getStringExtra("telephone"));
        setaddress_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setaddress();
            }
        });
    }

    private void setaddress() {
        // The trimmed values are the ones validated and sent, so leading and trailing spaces never
        // reach the server.
        stringaddress_consignee = address_consignee.getText().toString().trim();
        stringaddress_address = address_address.getText().toString().trim();
        stringaddress_phone = address_phone.getText().toString().trim();
        stringaddress_editphone = address_editphone.getText().toString().trim();
        // Checks run in the order consignee, phone, phone length, address; the first one that
        // fails shows its toast and stops the save.
        if (TextUtils.isEmpty(stringaddress_consignee)) {
            showShortToast("请输入收货人");
            return;
        }
        if (TextUtils.isEmpty(stringaddress_phone)) {
            showShortToast("请输入手机号码");
            return;
        }
        // Only a length below 11 is rejected: "1380013800" with 10 characters fails, and any 11 or
        // more characters pass.
        if (stringaddress_phone.length() < 11) {
            showShortToast("请输入正确的手机号");
            return;

        }
        if (TextUtils.isEmpty(stringaddress_address)) {
            showShortToast("请输入详细地址");
            return;

        }
        AddressBean ad = new AddressBean();
        ad.setName(stringaddress_consignee);
        // The bean id is always 0; when editing, the target address goes in the separate id
        // parameter instead.
        ad.setId(0);
        ad.setAddress(stringaddress_address);
        ad.setMoren(moren);
        ad.setPhone(stringaddress_phone);
        // The region fields and the zipcode are fixed strings here, not user input.
        ad.setSname("山东省");
        ad.setTelephone(stringaddress_editphone);
        ad.setSsname("济南市");
        ad.setXname("历城区");
        ad.setUserid(Util.getUid(context));
        ad.setZipcode("0");
        // Any exception while serialising or starting the request is only printed, so the user
        // sees no message.
        try {

            if (isEdit) {
                post_updat_address(new Gson().toJson(ad));

            } else {

                post_add_address(new Gson().toJson(ad));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void post_add_address(String str) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("obj", str);
        params.put("ukey", Util.getUid(context));

        // New addresses go to the add endpoint with the bean JSON and the user key.
        String url = Util.getUrl(this) + "/api/mall/post_addAddress.ashx";
        startRequestTask(url, params, addCallback);
    }
    /**
     * Dismisses the dialog first, shows a toast on a transport error, and finishes on code 1,
     * returning to the screen that opened this one.
     */
    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(SetAddress.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    showShortToast("添加成功！");
                    finish();
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    private void post_updat_address(String str) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("obj", str);
        // This is the edit target; it is 0 if the launcher passed no addressid.
        params.put("id", String.valueOf(addressid));
        params.put("ukey", Util.getUid(context));

        String url = Util.getUrl(this) + "/api/mall/post_editAddress.ashx";
        startRequestTask(url, params, modCallback);
    }
    /**
     * Works the same way as addCallback; only the success text differs.
     */
    private FutureCallback<String> modCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(SetAddress.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    showShortToast("修改成功！");
                    finish();
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
}
