/*
 * Lists the user's delivery addresses fetched from the server with Volley and lets the user open
 * SetAddress to add one. Every onResume rebuilds the list and fetches again, so returning from
 * SetAddress shows the current data. When the server returns no addresses, a default one is built
 * from userBean and posted; a successful post fetches the list again, and with iscal still true
 * that fetch builds the adapter. Pull gestures only run a one-second background delay and then end
 * the refresh indicator.
 */
package com.example.jack.jxshequ;

import adapter.AddressAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import utils.Util;

public class AddressActivity extends BaseActivity {
    private TextView add_address,title;
    private AddressAdapter wholeadapter;
    private PullToRefreshListView pullToRefreshListView;
    private AddressBean whole;
    private ArrayList<AddressBean> data;
    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5", "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10", "数据测试6", "数据测试6"};
    /**
     * index is sent as endindex in the fetch URL; it is 0 until the first list is shown, then 1.
     */
    private int index = 0, number = 1;
    /**
     * Static, so it is shared by all instances; true means the next successful fetch replaces the
     * adapter, false means rows are appended to it.
     */
    public static boolean iscal = true;
    /**
     * Row count of the last successful response; 0 sends the code into setAddress instead of the
     * list.
     */
    private int lastPageSize = 0;
    private TextView tvEmpty;

    private void bindFind() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
        add_address = (TextView) findViewById(R.id.add_address);
        title=(TextView)findViewById(R.id.title);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressactivity);
        bindFind();
        // xUtils view injection, run after the findViewById lookups in bindFind.
        x.view().inject(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        iscal = true;
        intn();
    }
    private void intn() {
        // A new empty-state view with its placeholder text is made on each resume.
        tvEmpty = Util.getEmptyView(this,"暂无地址信息...");
        title.setText("收货地址");
        // A new list per resume keeps rows from earlier fetches out of the rebuilt list.
        data = new ArrayList<AddressBean>();
        personal_getAddress();

        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens SetAddress with "bool" set to false; the clear and the iscal reset take
                // effect before the new screen returns, and onResume rebuilds the list anyway.
                Intent intent = new Intent(AddressActivity.this, SetAddress.class);
                intent.putExtra("bool", false);
                startActivity(intent);
                data.clear();
                iscal = true;
            }
        });
        //listview滑动刷新
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions only show the toast and start GetDataTask; no fetch is made
                // here.
                showShortToast("数据加载完毕");
                new GetDataTask().execute();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉刷新
                showShortToast("数据加载完毕");
                new GetDataTask().execute();
            }
        });
        //listview 设置左右边距
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The margin scales width against 360; with the factor 0 it is 0 at any width, e.g.
        // 1080*0/360 = 0.
        int margin = (metric.widthPixels*0)/360 ;
        // These params replace the list view's existing ones, filling the parent with the margins
        // above.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(margin,0,margin,0);
        pullToRefreshListView.setLayoutParams(linearParams);
        // Row taps are accepted but do nothing.
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * list显示数据
     */
    private void data_add(ArrayList<AddressBean> listdata) {
        // A new adapter is built and set on every first-page load, dropping any earlier one.
        wholeadapter = new AddressAdapter(this, listdata);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    /**
     * 加载更多 数据追加
     */
    private void agen_add(ArrayList<AddressBean> agendata) {
        // Needs data_add to have run once first, since wholeadapter is only created there.
        wholeadapter.add(agendata);
    }

    //刷新结束提示
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // 模拟执行更新数据
            try {
                // Runs off the UI thread, so the one-second wait does not block the screen.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, where ending the pull indicator is allowed.
            super.onPostExecute(result);
            // 执行更新操作后调用此方法
            pullToRefreshListView.onRefreshComplete();

        }
    }
    //用于获取地址信息
    private void personal_getAddress() {
        // The query carries the user key and the endindex paging value.
        String URL = Util.getUrl(this) + "/api/mall/get_myAddress.ashx?ukey=" + Util.getUid(context)+"&endindex="+index;
        // 新建一个请求队列
        RequestQueue mQueue = Volley.newRequestQueue(this);
        // 新建一个请求。请求的类型是string
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            //请求成功时的回调
            @Override
            public void onResponse(String response) {
                mQueue.stop();
                String string = response.toString();
                Log.e("地址信息====》", response);
                // Removes tabs and line breaks; spaces inside values, as in "Room 1", are kept. A
                // response made only of them becomes empty and is ignored.
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(string);
                string = m.replaceAll("");
                if (null != string && !"".equals(string)) {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(string);
                        // Only code 1 means success; any other code shows the server's message,
                        // and a missing code throws JSONException, which is printed and nothing is
                        // shown.
                        if (jsonObjecttotal.getInt("code") == 1) {
                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            lastPageSize = jsonArray.length();
                            // No addresses: post a default one and stop, without touching the
                            // list, the adapter or iscal.
                            if (lastPageSize== 0) {
                                setAddress();
                                return;
                            } else {
                                // getString throws on a missing field, which aborts the whole loop
                                // so no rows are shown; optInt gives 0 for a missing id or moren.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    AddressBean addressBean = new AddressBean();
                                    addressBean.setName(jsonObject.getString("name"));
                                    addressBean.setId(jsonObject.optInt("id"));
                                    addressBean.setAddress(jsonObject.getString("address"));
                                    addressBean.setMoren(jsonObject.optInt("moren"));
                                    addressBean.setPhone(jsonObject.getString("phone"));
                                    addressBean.setSname(jsonObject.getString("sname"));
                                    addressBean.setTelephone(jsonObject.getString("telephone"));
                                    addressBean.setSsname(jsonObject.getString("ssname"));
                                    addressBean.setXname(jsonObject.getString("xname"));
                                    addressBean.setUserid(jsonObject.getString("userid"));
                                    addressBean.setZipcode(jsonObject.getString("zipcode"));

                                    data.add(addressBean);
                                }
                                if (data.size() == 0) {
                                    pullToRefreshListView.setEmptyView(tvEmpty);
                                }else{
                                    pullToRefreshListView.removeView(tvEmpty);
                                }
                                // First load: the adapter is built from data, index becomes 1 and
                                // iscal false; later loads append the data list to the existing
                                // adapter.
                                if (iscal == true) {
                                    data_add(data);
                                    index = 1;
                                    iscal = false;
                                } else {
                                    if (lastPageSize> 0) {
                                        agen_add(data);
                                    }
                                }
                            }
                        } else AddressActivity.this.showShortToast(jsonObjecttotal.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                showShortToast(error.toString());
            }
        });
        // 10 s timeout and one retry; with multiplier 1.0 Volley doubles the timeout for the retry
        // to 20 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        mQueue.add(stringRequest);
    }

    /**
     * Builds the default address from the logged-in user's fields: the address text joins xmadd,
     * xmmc, ldmc, unitid + "单元" and roomid + "室"; region names are fixed, id is 0, moren is 1 and
     * zipcode is "0".
     */
    private  void  setAddress(){
        AddressBean addressBean = new AddressBean();
        addressBean.setName(userBean.getName());
        addressBean.setId(0);
        addressBean.setAddress(userBean.getXmadd()+userBean.getXmmc()+userBean.getLdmc()+userBean.getUnitid()+"单元"+userBean.getRoomid()+"室");
        addressBean.setMoren(1);
        addressBean.setPhone(userBean.getLXDH());
        addressBean.setSname("山东省");
        addressBean.setTelephone(userBean.getTel());
        addressBean.setSsname("济南市");
        addressBean.setXname("历城区");
        addressBean.setUserid(Util.getUid(context));
        addressBean.setZipcode("0");

        post_add_address(new Gson().toJson(addressBean));

    }

    //添加地址callback回调
    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(AddressActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    personal_getAddress();
                } else AddressActivity.this.showShortToast( jsonObject.getString("message"));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Sends the Gson JSON as form field "obj" together with the user key; addCallback handles the
     * reply.
     */
    private void post_add_address(String obj) {
        Map<String, String> map = new HashMap<>();
        map.put("obj", obj);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(this) + "/api/mall/post_addAddress.ashx";
        startRequestTask(url, map,addCallback);
    }

}
