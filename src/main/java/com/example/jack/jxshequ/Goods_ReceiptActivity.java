/*
 * Shows the details of one order, passed in as a serialized MyOrderBean under the extra "list". It
 * fills the recipient, amounts, timestamps and item list, then fetches a service phone number in
 * the background for the dial button. Tapping an item opens DetailsActivity with that item's
 * fields. The cancel row opens ChargeBackActivity with the whole order, and it is shown or hidden
 * by the status text from Util.getStatus. The phone number reaches the Phone field only when the
 * network response arrives, so the dial listener uses whatever that field holds at tap time.
 */
package com.example.jack.jxshequ;

import adapter.Order_Fragment_Adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AddressBean;
import bean.MyOrderBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class Goods_ReceiptActivity extends BaseActivity {

    private TextView title, address_item_name, goods_phone, goods_address, goods_carriage, goods_totalprice, goods_totalpay,
            goods_ordernum, goods_payopt, goods_senddtstr, goods_complatedtstr, goods_subdtstr, goods_paydtstr;
    private ListView goods_list;
    private MyOrderBean data;
    private TextView goods_getphone;
    /**
     * Service phone number written by personal_getPhone's response callback; it stays null until
     * that callback succeeds.
     */
    private String Phone;
    private RelativeLayout rlCancel;
    private TextView tvCancel;

    /**
     * Always prints two decimals and at least one integer digit, e.g. 5 becomes "5.00" and 0.5
     * becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    //绑定控件
    void bindFind() {
        // Must run after setContentView, because findViewById searches the layout that call
        // inflated.
        title = (TextView) findViewById(R.id.title);
        address_item_name = (TextView) findViewById(R.id.address_item_name);
        goods_phone = (TextView) findViewById(R.id.goods_phone);
        goods_address = (TextView) findViewById(R.id.goods_address);
        goods_list = (ListView) findViewById(R.id.goods_list);
        goods_carriage = (TextView) findViewById(R.id.goods_carriage);
        goods_totalprice = (TextView) findViewById(R.id.goods_totalprice);
        goods_totalpay = (TextView) findViewById(R.id.goods_totalpay);
        goods_ordernum = (TextView) findViewById(R.id.goods_ordernum);
        goods_payopt = (TextView) findViewById(R.id.goods_payopt);
        goods_senddtstr = (TextView) findViewById(R.id.goods_senddtstr);
        goods_complatedtstr = (TextView) findViewById(R.id.goods_complatedtstr);
        goods_subdtstr = (TextView) findViewById(R.id.goods_subdtstr);
        goods_paydtstr = (TextView) findViewById(R.id.goods_paydtstr);
        goods_getphone = (TextView) findViewById(R.id.goods_getphone);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        rlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_receiptactivity);
        bindFind();
        title.setText("订单详情");
        // The launching screen must put a MyOrderBean under "list"; every line below reads from
        // it.
        data = (MyOrderBean) getIntent().getSerializableExtra("list");
        Order_Fragment_Adapter adapter = new Order_Fragment_Adapter(this);
        // The adapter shows the order's pin list, and the item-click handler indexes that same
        // list by row position.
        adapter.setList(data.getPin());
        goods_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs after setAdapter and notifyDataSetChanged, so the helper works on the adapter once
        // it is filled.
        Util.setListViewHeightBasedOnChildren(goods_list);
        address_item_name.setText("收件人：" + data.getContact());
        goods_phone.setText("联系电话：" + data.getTel());
        goods_address.setText("收货地址：" + data.getAddress());
        // Both amounts go through df; the total price and total paid views both show
        // getTotal_mpney.
        goods_carriage.setText("￥" + df.format(data.getCarriage()));
        goods_totalprice.setText("￥" + df.format(data.getTotal_mpney()));
        goods_totalpay.setText("￥" + df.format(data.getTotal_mpney()));
        goods_ordernum.setText("订单生成：" + data.getSubdtstr());
        goods_payopt.setText("订单编号：" + data.getNumber());
        goods_senddtstr.setText("支付时间：" + data.getPaydtstr());
        goods_complatedtstr.setText("支付信息：" + data.getPayopt());
        goods_subdtstr.setText("发货时间：" + data.getSenddtstr());
        goods_paydtstr.setText("完成时间：" + data.getComplatedtstr());
        // Starts the asynchronous lookup that fills Phone later; onCreate does not wait for it.
        personal_getPhone();
        goods_getphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转电话拨打界面
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // This local Uri named data hides the order field inside the listener. ACTION_DIAL
                // opens the dialer with the number filled in and does not place the call.
                Uri data = Uri.parse("tel:" + Phone);
                intent.setData(data);
                startActivity(intent);
            }
        });

        goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position i maps to item i of data.getPin(), the list given to the adapter.
                // The id is sent as a String by appending "". The extra keys are matched as exact
                // strings by whoever reads them.
                Intent intent = new Intent(Goods_ReceiptActivity.this, DetailsActivity.class);
                intent.putExtra("titile", data.getPin().get(position).getTitle());
                intent.putExtra("id", data.getPin().get(position).getId() + "");
                intent.putExtra("subtiele", data.getPin().get(position).getSubtitle());
                intent.putExtra("price", data.getPin().get(position).getPrice());
                intent.putExtra("pricem", data.getPin().get(position).getPricem());
                intent.putExtra("number", data.getPin().get(position).getNumber());
                intent.putExtra("setImageURl", data.getPin().get(position).getImageURl());
                startActivity(intent);
            }
        });
        String status = Util.getStatus(data.getStatus());
        // contains() matches substrings. A status text with any of these four labels, e.g. "已取消",
        // hides the cancel row, and any other status shows it.
        if (status.contains("待付款") || status.contains("已取消") || status.contains("已退款") || status.contains("退款中")) {
            rlCancel.setVisibility(View.GONE);
        } else {
            rlCancel.setVisibility(View.VISIBLE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Goods_ReceiptActivity.this, ChargeBackActivity.class);
                // The whole order bean travels as a Serializable extra, the same way it arrived
                // under "list".
                intent.putExtra("OrderBean",data);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the user's default address and writes name, phone and address into the same three
     * views onCreate filled from the order, replacing those values.
     */
    private void personal_getAddress() {
        String URL = Util.getUrl(this) + "/api/mall/get_defaultAddress.ashx?ukey=" + Util.getUid(context);
        // Builds a new Volley queue on every call instead of sharing one.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String content = response.toString();
                // "\\s*" also matches empty runs, which become empty again, so the net effect is
                // to delete every whitespace character, including any inside JSON string values
                // ("a b" becomes "ab").
                Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
                Matcher matcher = pattern.matcher(content);
                content = matcher.replaceAll("");
                // An empty body after stripping is skipped without any message.
                if (content != null && !"".equals(content)) {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(content);
                        int code = jsonObjecttotal.getInt("code");
                        // Code 1 is handled as success; any other code shows the server's message
                        // as a toast.
                        if (code == 1) {
                            JSONArray Jresult = jsonObjecttotal.getJSONArray("result");
                            // Each element overwrites the same three views, so the last element's
                            // values are the ones left showing. The AddressBean gets only its name
                            // and is not kept.
                            for (int i = 0; i < Jresult.length(); i++) {
                                JSONObject jsonObject = Jresult.getJSONObject(i);
                                AddressBean address = new AddressBean();
                                address.setName(jsonObject.getString("name"));
                                address_item_name.setText("收件人：" + jsonObject.getString("name"));
                                goods_phone.setText("联系电话：" + jsonObject.getString("phone"));
                                goods_address.setText("收货地址：" + jsonObject.getString("address"));

                            }
                        } else {
                            showShortToast(jsonObjecttotal.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP errors appear as a toast with the error's text.
                showShortToast(error.toString());
            }
        });
        // 10 s initial timeout with Volley's default single retry. With multiplier 1.0, Volley
        // adds the current timeout to itself before retrying, so the retry waits up to 20 s.
        RetryPolicy policy = new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    private void personal_getPhone() {
        // Same user key as the address request, with act=srvtel added to ask for the service
        // phone.
        String URL = Util.getUrl(this) + "/api/mall/get_mallInfo.ashx?ukey=" + Util.getUid(context) + "&act=srvtel";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String content = response.toString();
                Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
                Matcher matcher = pattern.matcher(content);
                content = matcher.replaceAll("");
                if (content != null && !"".equals(content)) {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(content);
                        int code = jsonObjecttotal.getInt("code");
                        if (code == 1) {
                            JSONArray Jresult = jsonObjecttotal.getJSONArray("result");
                            // Only the first result element is read. An empty array throws
                            // JSONException, which is caught below, and Phone keeps its earlier
                            // value.
                            JSONObject jsonObject = Jresult.getJSONObject(0);
                            Phone = jsonObject.getString("tel");
                            // Logs the number at error level under the tag "phone".
                            Log.e("phone", Phone);

                        } else {
                            showShortToast(jsonObjecttotal.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast(error.toString());
            }
        });
        RetryPolicy policy = new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }
}
