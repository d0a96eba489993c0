/*
 * Lets the user prepay electricity. The chosen amount and a memo are sent to the order endpoint,
 * and the order number that comes back opens a payment web page. Input is checked on the button
 * click. doJiaoDianFei then shows a progress dialog, makes an Ion GET request, and handles the
 * reply in its callback.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.CMBWebActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDianFeiFragment extends BaseFragment {
    EditText editText;
    Button button;
    EditText editBeiZhu;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paydianfei, container, false);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The views are looked up in onViewCreated, so they are bound before any click can reach
        // the listener.
        editText= (EditText) view.findViewById(R.id.edittext);
        editBeiZhu=(EditText)view.findViewById(R.id.editbeizhu);
        button= (Button) view.findViewById(R.id.btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = editText.getText().toString();
                // An empty field and an out-of-range value both show the same prompt for an amount
                // from 100 to 10000 inclusive.
                if(TextUtils.isEmpty(value)){
                    Toast.makeText(getActivity(),"请输入100-10000内的缴费数额",Toast.LENGTH_SHORT).show();
                    return;
                }
                int v1 = Integer.parseInt(value);
                // Bounds are inclusive: 100 and 10000 pass, 99 and 10001 are rejected.
                if( v1<100||v1 > 10000){
                    Toast.makeText(getActivity(),"请输入100-10000内的缴费数额",Toast.LENGTH_SHORT).show();
                    return;
                }
                doJiaoDianFei(v1,editBeiZhu.getText().toString());
            }
        });

    }

    /**
     * money is in whole units and is multiplied by 100 in the query; for example 150 is sent as
     * _v=15000. The memo is URI-encoded so spaces and non-ASCII text survive the query string.
     */
    private void doJiaoDianFei(int money,String memo){
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("正在提交...");
        progressDialog.show();
        Ion.with(getActivity())
                .load("http://wuyou.example:8088/api/post_addEletricOrder.ashx?ukey="+User.getUserFromDb().uid+"&_v="+money*100+"&_m="+Uri.encode(memo))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is dismissed before anything else, so it closes on the error
                        // path and the success path alike.
                        progressDialog.dismiss();
                        if(e!=null){
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"错误...",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            if(json.optInt("code")==1){
                                // The order number is read from "Value" in the first object of the
                                // "result" array. A missing array or a non-object entry throws
                                // JSONException, which is only printed.
                                JSONObject array= (JSONObject) json.getJSONArray("result").get(0);
                                String orderNo=array.optString("Value");
                                if(TextUtils.isEmpty(orderNo)){
                                    Toast.makeText(getActivity(),"订单获取失败...",Toast.LENGTH_SHORT).show();
                                }else{
                                    // The order number is appended to the payment-type page URL
                                    // along with the user key and electir=1, and CMBWebActivity
                                    // loads that page under the title passed in the extras.
                                    startActivity(new Intent(getActivity(), CMBWebActivity.class).putExtra("title","预存电费").putExtra("url","http://wuyou.example:8088/api/payTypeSel.aspx?ukey="+User.getUserFromDb().uid+"&electir=1&order=" +orderNo));
                                }
                            }else{
                                Toast.makeText(getActivity(),"订单提交失败...",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
}
