/*
 * Builds the order confirmation screen for a single product, using the title, prices, stock,
 * shipping fee and image passed in the Intent. It lets the user change the quantity between 1 and
 * the stock count and keeps the total equal to quantity × price + shipping. Each time the screen
 * resumes, it reloads the default delivery address from the server, and address_id gates
 * submission. Submitting serializes the product id, quantity, address id and buyer note into JSON
 * with Gson and posts it. On a success code, the callback opens PayActivity with the server's
 * order id and the displayed total.
 */
package com.example.jack.jxshequ;

import adapter.Place_order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;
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

public class PriceActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView per_Original;
    private TextView whole_title;
    private TextView whole_subtitle;
    private TextView whole_per_num;
    private TextView per_number;
    private TextView priceactivity_name;
    private RelativeLayout priceactivity_setaddress;
    private TextView priceactivity_address;
    private TextView item_oreder_number;
    private TextView item_oreder_add;
    private TextView price_number;
    private TextView price_money;
    private TextView item_oreder_reduce;
    private TextView priceactiviwuliu;
    private TextView post_shooping;
    private EditText priceactivity_liuyan;
    private String titlestr;
    private String subtitle;
    private int number;
    private ImageView priceactivity_image;
    private String imageUrl;
    /**
     * Quantity being ordered; it stays between 1 and number, where number is the stock count from
     * the Intent.
     */
    private int shopping_number = 1;
    private Double price;
    private Double carriage;
    private Double countperice;
    private LinearLayout price_shpping_msg;
    private Double pricem;
    private String id_2;
    /**
     * -1 means no usable address and blocks submitting. It is set from the address response in
     * personal_getAddress.
     */
    private int address_id = -1;
    /**
     * Formats money with exactly two decimals, for example 24.8 becomes "24.80" and 0.5 becomes
     * "0.50".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * Must run before intn, which attaches listeners to these views and fills them.
     */
    private void bindFind() {
        title = (TextView) findViewById(R.id.title);
        per_Original = (TextView) findViewById(R.id.per_Original);
        whole_title = (TextView) findViewById(R.id.whole_title);
        whole_subtitle = (TextView) findViewById(R.id.whole_subtitle);
        whole_per_num = (TextView) findViewById(R.id.whole_per_num);
        per_number = (TextView) findViewById(R.id.per_number);
        priceactivity_name = (TextView) findViewById(R.id.priceactivity_name);
        priceactivity_address = (TextView) findViewById(R.id.priceactivity_address);
        priceactivity_setaddress = (RelativeLayout) findViewById(R.id.priceactivity_setaddress);
        item_oreder_number = (TextView) findViewById(R.id.item_oreder_number);
        item_oreder_add = (TextView) findViewById(R.id.item_oreder_add);
        item_oreder_add = (TextView) findViewById(R.id.item_oreder_add);
        item_oreder_reduce = (TextView) findViewById(R.id.item_oreder_reduce);
        price_number = (TextView) findViewById(R.id.price_number);
        price_money = (TextView) findViewById(R.id.price_money);
        priceactiviwuliu = (TextView) findViewById(R.id.priceactiviwuliu);
        post_shooping = (TextView) findViewById(R.id.post_shooping);
        priceactivity_liuyan = (EditText) findViewById(R.id.priceactivity_liuyan);
        priceactivity_image = (ImageView) findViewById(R.id.priceactivity_image);
        price_shpping_msg = (LinearLayout) findViewById(R.id.price_shpping_msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceactivity);
        bindFind();
        intn();
    }

    /**
     * Reads the product data from the Intent. getDoubleExtra returns 0 for a missing price, pricem
     * or carriage, and a missing "number" leaves the stock at 0.
     */
    private void intn() {
        price_shpping_msg.setOnClickListener(this);
        item_oreder_reduce.setOnClickListener(this);
        item_oreder_add.setOnClickListener(this);
        item_oreder_number.setOnClickListener(this);
        priceactivity_setaddress.setOnClickListener(this);
        post_shooping.setOnClickListener(this);
        // Draws the original price struck through next to the current price.
        per_Original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        title.setText("提交订单");
        titlestr = getIntent().getStringExtra("titile");

        whole_title.setText(titlestr);
        subtitle = getIntent().getStringExtra("subtiele");
        whole_subtitle.setText(subtitle);
        price = getIntent().getDoubleExtra("price", 0);
        id_2 = getIntent().getStringExtra("id");
        whole_per_num.setText("￥" + price);
        pricem = getIntent().getDoubleExtra("pricem", 0);
        per_Original.setText("￥" + getIntent().getDoubleExtra("pricem", 0));
        number = getIntent().getIntExtra("number", 0);
        per_number.setText("x" + number);
        carriage = getIntent().getDoubleExtra("carriage",0);
        // Initial total with quantity 1: price 9.9 and carriage 5 give 14.9, shown as "￥14.90".
        countperice = shopping_number * price + carriage;
        price_money.setText("￥" + df.format(countperice));
        // A zero shipping fee is shown as free shipping instead of "￥0.00".
        if(carriage == 0){
            priceactiviwuliu.setText("免运费");
        }else {
            priceactiviwuliu.setText("￥" + df.format(carriage));
        }
        imageUrl = getIntent().getStringExtra("img");
        if (imageUrl != null) {
            Util.setImage(context, imageUrl, priceactivity_image);
        }
    }

    /**
     * The address is loaded here rather than in onCreate so it is fetched again after the user
     * returns from AddressActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        personal_getAddress();
    }

    private void personal_getAddress() {

        // GET request for the user's default address, identified by the user key.
        String URL = Util.getUrl(this) + "/api/mall/get_defaultAddress.ashx?ukey=" + Util.getUid(context);
        // A new Volley queue is made for each call, and each callback stops its own queue once the
        // response or error arrives.
        RequestQueue newRequestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                String string = response.toString();
                // Tabs, carriage returns and newlines are stripped from the whole body before it
                // is parsed as JSON.
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(string);
                string = m.replaceAll("");
                if (string == null || "".equals(string)) return;
                try {
                    JSONObject jsonObjecttotal = new JSONObject(string);
                    // A code of 1 means the result array holds addresses. Any other code clears
                    // the selection and shows the server's message.
                    if (jsonObjecttotal.getInt("code") == 1) {
                        JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                        // Every entry overwrites the labels and address_id, so the last element of
                        // the array is the one kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AddressBean addressBean = new AddressBean();
                            addressBean.setName(jsonObject.getString("name"));
                            priceactivity_name.setText("收件人：" + jsonObject.getString("name") + "  联系电话：" + jsonObject.getString("phone"));
                            priceactivity_address.setText("收货地址：" + jsonObject.getString("address"));
                            // optInt yields 0 if "id" is missing, which still passes the
                            // address_id < 0 check at submission.
                            address_id = jsonObject.optInt("id");
                        }
                    } else {
                        priceactivity_name.setText("没有地址信息，请先添加地址信息！");
                        address_id = -1;
                        showShortToast(jsonObjecttotal.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                newRequestQueue.stop();
                showShortToast(volleyError.toString());
            }
        });
        // 10000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the
        // same 10 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                10000, //超时时间
                1,//最大重试次数
                1.0f
        );
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_oreder_add:
                // The quantity cannot exceed the stock. After each change the total is rebuilt
                // from scratch: with price 10 and carriage 5, two items show "￥25.00".
                if (shopping_number < number) {
                    shopping_number++;
                    item_oreder_number.setText("" + shopping_number);
                    price_number.setText("已选" + shopping_number + "件商品 合计:");
                    countperice = shopping_number * price + carriage;
                    price_money.setText("￥" + df.format(countperice));
                } else {
                    showShortToast("已达到最大库存");
                }
                break;
            case R.id.item_oreder_reduce:
                // Below 2 nothing happens, so the quantity never drops under 1.
                if (shopping_number < 2) {

                } else {
                    shopping_number--;
                    item_oreder_number.setText("" + shopping_number);
                    price_number.setText("已选" + shopping_number + "件商品  合计:");
                    countperice = shopping_number * price + carriage;
                    price_money.setText("￥" + df.format(countperice));
                }

                break;
            case R.id.priceactivity_setaddress:
                // Nothing is read back from AddressActivity; onResume reloads the default address
                // instead.
                startActivity(new Intent(PriceActivity.this, AddressActivity.class));
                break;
            case R.id.post_shooping:
                // Submission is refused until an address has loaded, and while the server reports
                // that none exists.
                if (address_id < 0) {
                    showShortToast("请填写收货地址...");
                    return;
                }
                String obj;
                Place_order place_order = new Place_order();
                ArrayList<Plist> dataPlist = new ArrayList<Plist>();
                Plist plist = new Plist();
                // Integer.valueOf throws NumberFormatException if the "id" extra is null or not
                // numeric.
                plist.setProductid(Integer.valueOf(id_2));
                plist.setBuycount(shopping_number);
                dataPlist.add(plist);
                place_order.setPlist(dataPlist);
                // The JSON fields come from Place_order: plist holds one product entry, opt is the
                // address id and make is the buyer's note.
                place_order.setOpt(address_id);
                place_order.setMake(priceactivity_liuyan.getText().toString());
                Gson gson1 = new Gson();
                obj = gson1.toJson(place_order);
                post_shooping(obj);
                break;
            case R.id.price_shpping_msg:
                // Opens the product details again, passing the same values under the same extra
                // keys, except that the image goes under "setImageURl".
                Intent intent = new Intent(PriceActivity.this, DetailsActivity.class);
                intent.putExtra("titile", titlestr);
                intent.putExtra("id", id_2 + "");
                intent.putExtra("subtiele", subtitle);
                intent.putExtra("price", price);
                intent.putExtra("pricem", pricem);
                intent.putExtra("number", number);
                intent.putExtra("setImageURl", imageUrl);
                startActivity(intent);
                break;
        }
    }

    /**
     * 处理返回信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1112, the order list is opened and this screen finishes, whatever
        // resultCode is.
        if (requestCode == 1112) {
            startActivity(new Intent(PriceActivity.this, Activity_Order.class));
            finish();
        }
    }

    /**
     * 提交订单
     *
     * @param obj
     */
    private void post_shooping(String obj) {
        // Form fields for the submit request: the Gson JSON under "obj", the action "buy", and the
        // user key.
        Map<String, String> map = new HashMap<>();
        map.put("obj", obj);
        map.put("act", "buy");
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(this) + "/api/mall/post_ordersubmit.ashx";
        // startRequestTask is inherited and posts the form. The response arrives in
        // submitCallback.
        startRequestTask(url, map, submitCallback);

    }

    private FutureCallback<String> submitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {//结果
            // progressDialog is inherited and is dismissed before either the error or the success
            // path runs.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(PriceActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A null result with no exception makes this constructor throw. That
                // JSONException, like any other parse failure, is only printed.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    showShortToast("提交成功！");
                    JSONArray array = jsonObject.getJSONArray("result");
                    // The new order id is read from the first element of "result". An empty array
                    // makes get(0) throw JSONException.
                    JSONObject object = (JSONObject) array.get(0);
                    String oId = object.optString("orderId");
                    // The amount is taken from the displayed total rather than recomputed, so it
                    // matches what the user saw.
                    String  amount = price_money.getText().toString().trim();
                    String productName = whole_title.getText().toString().trim();

                    //跳转到支付页面
                    Intent intent = new Intent(PriceActivity.this,PayActivity.class);
                    // Drops the first character, the "￥" sign: "￥24.80" is passed as "24.80", and
                    // PayActivity parses it as a number.
                    intent.putExtra("Amount",amount.substring(1,amount.length()));
                    intent.putExtra("productName",productName);
                    intent.putExtra("orderId",oId);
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
