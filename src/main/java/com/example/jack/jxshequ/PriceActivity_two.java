/*
 * Shows the order confirmation screen. It reads the chosen cart items, goods total and item count
 * from the launching Intent, works out shipping and the payable total, and lists the items. Each
 * time the screen resumes, it fetches the user's default delivery address with Volley, and that
 * reply is where address_id gets its value. Submitting is blocked while address_id is negative.
 * Otherwise the items, the address id and the note are serialised with Gson and posted, and a
 * success reply opens the payment screen with the order id and the displayed total. Tapping an
 * item opens its detail page, and tapping the address row opens the address screen.
 */
package com.example.jack.jxshequ;

import adapter.Place_order;
import adapter.PriceActvity_twoAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;
import bean.Order_Whole_Bean;
import bean.Plist;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

/**
 * Description:价格确认的页面
 */
public class PriceActivity_two extends BaseActivity {
    //动态标题
    private TextView title;
    //每一项
    private ListView price_list;
    //收件人姓名
    private TextView priceactivity_name;
    //收件人地址
    private TextView priceactivity_address;
    //填写留言
    private EditText priceactivity_makeed;
    //提交订单
    private TextView priceactivity_postmoney;
    //运费
    private TextView price_carmoney;
    //多少 件
    private TextView price_number;
    //总价
    private TextView price_money;
    //订单商品数据
    private ArrayList<Order_Whole_Bean> data;
    //总价格
    private Double perice;
    //总件数
    private int shoppNum;
    //填写留言
    private String make;
    //收件人姓名，,手机号
    private RelativeLayout priceactivity_setaddress;
//格式化数据
    private DecimalFormat df = new DecimalFormat("#0.00");
    //运费
    private Double Carriage = Double.valueOf(0);
    /**
     * -1 means no default address (not loaded yet, or the server has none). Submit stays blocked
     * until the default-address request in onResume sets a real id.
     */
    private int address_id = -1;


    /**
     * 绑定控件
     */
    void bindFind() {
        title = (TextView) findViewById(R.id.title);
        price_list = (ListView) findViewById(R.id.price_list);
        priceactivity_name = (TextView) findViewById(R.id.priceactivity_name);
        priceactivity_address = (TextView) findViewById(R.id.priceactivity_address);
        priceactivity_makeed = (EditText) findViewById(R.id.priceactivity_makeed);
        priceactivity_postmoney = (TextView) findViewById(R.id.priceactivity_postmoney);
        price_carmoney = (TextView) findViewById(R.id.price_carmoney);
        price_number = (TextView) findViewById(R.id.price_number);
        price_money = (TextView) findViewById(R.id.price_money);
        priceactivity_setaddress = (RelativeLayout) findViewById(R.id.priceactivity_setaddress);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceactivity_two);
        // bindFind must run after setContentView, because findViewById looks views up in the
        // inflated layout; intn then uses these fields, so it must come last.
        bindFind();
        intn();
    }

    /**
     * 初始化
     * 1、动态标题设置
     * 2、多少件  总价
     * <p/>
     * 监听
     */
    private void intn() {
        // Precondition: the caller passes the item list under "data"; the loop below dereferences
        // it without a null check.
        data = (ArrayList<Order_Whole_Bean>) getIntent().getSerializableExtra("data");
        // Shipping is the highest per-item carriage, not the sum: items charging 5.00 and 8.00
        // give a shipping cost of 8.00.
        for (int i = 0; i < data.size(); i++) {
            if (Carriage < data.get(i).getCarriage()) {
                Carriage = data.get(i).getCarriage();
            }
        }
        // Zero shipping, which includes the case where no item has a carriage above zero, shows a
        // free label instead of an amount.
        if (Carriage == 0.0) {
            price_carmoney.setText("免费");
        } else {

            price_carmoney.setText("￥" + df.format(Carriage));
        }
        perice = getIntent().getDoubleExtra("perice", 0);
        // The displayed total adds shipping to the goods total passed in: perice 30.0 with
        // Carriage 8.0 shows ￥38.00. submitCallback later parses this label back into the payment
        // amount by dropping its first character, so the prefix must stay one character long.
        price_money.setText("￥" + df.format(perice + Carriage));
        shoppNum = getIntent().getIntExtra("shoppNum", 0);
        price_number.setText("已选" + shoppNum + "件商品 合计:");


        //动态设置标题
        title.setText("提交订单");
        //留言
        make = priceactivity_makeed.getText().toString();

        PriceActvity_twoAdapter adapter = new PriceActvity_twoAdapter(this, data);
        //listview设置适配器
        price_list.setAdapter(adapter);
        priceactivity_postmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // address_id stays -1 until the default-address reply sets it, so this guard stops
                // an order from being sent without a delivery address.
                if (address_id < 0) {
                    showShortToast("请填写收货地址...");
                    return;
                }
                //初始化提交订单的对象
                Place_order place_order = new Place_order();
                //提交订单的产品集合
                ArrayList<Plist> dataPlist = new ArrayList<Plist>();
                // Builds one Plist per cart line, carrying only the product id and the quantity;
                // no price goes into the posted object.
                for (int i = 0; i < data.size(); i++) {
                    Plist plist = new Plist();
                    plist.setProductid(data.get(i).getProductId());
                    //产品数量
                    plist.setBuycount(data.get(i).getNum());
                    dataPlist.add(plist);
                }


                //放入提交产品集合
                place_order.setPlist(dataPlist);
                //选择的地址
                place_order.setOpt(address_id);
                //留言
                make = priceactivity_makeed.getText().toString();
                // The note is read again here instead of reusing the value taken at setup, so the
                // text typed after the screen opened is what gets sent.
                place_order.setMake(make);
                //得到上传的OBecct对象
                String str = new Gson().toJson(place_order);
                //上传数据
                post_shooping(str);


            }
        });
//选择地址
        priceactivity_setaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No result is read back from this screen; the address is refreshed by onResume
                // when this activity returns to the foreground.
                Intent intent = new Intent(PriceActivity_two.this, AddressActivity.class);
                startActivity(intent);


            }
        });
        price_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PriceActivity_two.this, DetailsActivity.class);
                intent.putExtra("titile", data.get(position).getTitle());
                // The id is passed as a String by concatenating it onto an empty string.
                intent.putExtra("id", "" + data.get(position).getId());
                intent.putExtra("subtiele", data.get(position).getSubtitle());
                intent.putExtra("price", data.get(position).getPrice());
                intent.putExtra("pricem", data.get(position).getPricem());
                intent.putExtra("number", data.get(position).getNumber());
                intent.putExtra("setImageURl", data.get(position).getImageURl());

                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on the first show and on every return from another screen, so an address added
        // or changed elsewhere replaces the labels and address_id.
        personal_getAddress();

    }

    /**
     * volley获取默认的收货地址
     */
    private void personal_getAddress() {
        String URL = Util.getUrl(this) + "/api/mall/get_defaultAddress.ashx?ukey=" + Util.getUid(context);
        // A new queue is created on each call and stopped in both the success and the error
        // listener, so no queue keeps running after its single request.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mQueue.stop();
                        String str = response.toString();
                        // The pattern removes tabs and line breaks in the body; spaces inside
                        // values, such as in a name or address, are kept.
                        Pattern p = Pattern.compile("\t|\r|\n");
                        Matcher m = p.matcher(str);
                        str = m.replaceAll("");
                        // An empty body leaves the labels and address_id as they were.
                        if (str != null && !"".equals(str)) {
                            try {
                                JSONObject jsonObjecttotal = new JSONObject(str);
                                // Code 1 means success. Any other code (no default address)
                                // sets address_id back to -1, so submit stays blocked.
                                if (jsonObjecttotal.getInt("code") == 1) {
                                    JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                                    // If the result holds several entries, each one overwrites the
                                    // labels and address_id, so the last entry wins.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        AddressBean ad = new AddressBean();

                                        ad.setName(jsonObject.getString("name"));
                                        priceactivity_name.setText("收件人：" + jsonObject.getString("name") + "  联系电话：" + jsonObject.getString("phone"));
                                        // Logs the telephone field, which is separate from the
                                        // phone shown above. getString throws JSONException if the
                                        // key is absent, which ends the parse before address_id is
                                        // assigned.
                                        Log.e("联系电话", jsonObject.getString("telephone"));
                                        priceactivity_address.setText("收货地址：" + jsonObject.getString("address"));
                                        // optInt yields 0 when id is missing or not numeric.
                                        address_id = jsonObject.optInt("id");


                                    }
                                } else {
                                    priceactivity_name.setText("没有地址信息，请先添加地址信息！");
                                    address_id = -1;

                                    // The server's own message explains why no address came back.
                                    showShortToast(jsonObjecttotal.getString("message"));
                                }

                            } catch (JSONException e) {
                                // On a parse failure, whatever address_id was set before is kept.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
            }
        });
        // Uses a 10 s timeout and one retry; the backoff multiplier of 1.0 keeps the retry at the
        // same 10 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        mQueue.add(stringRequest);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1112 opens the order list and finishes this screen, so Back does not return
        // to the confirmation page.
        if (requestCode == 1112) {
            Intent intent = new Intent(PriceActivity_two.this, Activity_Order.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 提交
     */
    private void post_shooping(String str) {
        Map<String, String> params = new HashMap<String, String>();
        // obj carries the Gson JSON of the Place_order; act is sent as cart, together with the
        // user key.
        params.put("obj", str);
        params.put("act", "cart");
        params.put("ukey", Util.getUid(context));

        String url = Util.getUrl(this) + "/api/mall/post_ordersubmit.ashx";
        startRequestTask(url, params, submitCallback);

    }

    private FutureCallback<String> submitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // The dialog is dismissed before the outcome is checked, so it closes on a network
            // failure, a server error and a success alike.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(PriceActivity_two.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    showShortToast("提交成功！");
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Only the first result entry is read for the order id; optString gives an
                    // empty string if orderId is absent.
                    JSONObject result0 = (JSONObject) jsonArray.get(0);
                    String oId = result0.optString("orderId");
                    String money = price_money.getText().toString().trim();
                    Intent intent = new Intent(PriceActivity_two.this, PayActivity.class);
                    // Drops the leading currency sign from the total label: ￥38.00 becomes 38.00.
                    intent.putExtra("Amount", money.substring(1, money.length()));
                    intent.putExtra("productName", "商品购买");
                    intent.putExtra("orderId", oId);
                    // This screen is not finished here, so it stays in the back stack under the
                    // payment screen.
                    startActivity(intent);

                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
}
