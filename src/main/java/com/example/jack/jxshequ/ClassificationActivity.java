/*
 * Shows a paged product list for the category passed as homeid and opens DetailsActivity for a
 * tapped item. personal_home sends a Volley GET whose endindex is index, parses the JSON by hand
 * into Order_Whole_Bean items and appends them to data. The first non-empty page creates the
 * adapter, and later pages hand the list to it. Pull-down clears data and resets index,
 * lastPageSize and isFirstLoad before reloading, while pull-up advances index by lastPageSize.
 * GetDataTask only waits about a second before ending the refresh indicator, independently of the
 * request.
 */
package com.example.jack.jxshequ;

import adapter.ClassificationActivityAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.Order_Whole_Bean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class ClassificationActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ArrayList<Order_Whole_Bean> data;
    private TextView calssification_text;
    private TextView titile;
    private ClassificationActivityAdapter wholeadapter;
    /**
     * index is sent as endindex, and lastPageSize is the size of the last page received.
     * isFirstLoad stays true until the first page has created the adapter.
     */
    private int index = 0;
    private int lastPageSize = 0;
    private int number = 0;
    private boolean isFirstLoad = true;
    private String title = "商品列表";
    private int categoryId;
    private String userId;


    void bindFind() {
        calssification_text = (TextView) findViewById(R.id.calssification_text);
        titile = (TextView) findViewById(R.id.title);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_payment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classificationactivity);
        bindFind();
        // A missing homeid extra sends cate=0.
        categoryId = getIntent().getIntExtra("homeid", 0);
        userId = getIntent().getStringExtra("userid");
        // The request goes out before intn creates data. This works because Volley delivers the
        // response on the main thread after onCreate has returned, by which time data exists.
        personal_home();
        intn();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void intn() {

        // Overrides the field's default; a missing or empty extra falls back to the same default
        // text.
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "商品列表";
        }
        titile.setText(title);
        data = new ArrayList<>();

        // Mode BOTH enables both pull-down refresh and pull-up loading on the same list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉刷新的监听事件
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {


                        // 清除数据
                        data.clear();
                        // 刷新
                        if (wholeadapter != null)
                            wholeadapter.notifyDataSetChanged();
                        // Paging state is reset so the next response is treated as a first page:
                        // it is requested with endindex=0 and builds a new adapter.
                        index = 0;
                        lastPageSize = 0;
                        isFirstLoad = true;
                        personal_home();
                        new GetDataTask().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // An empty last page sets lastPageSize to 0, so no further request is sent.
                        if (lastPageSize > 0) {
                            // Worked example: after a first page of 10 items, index is 1 (set on
                            // first load), so the next request asks for endindex=11.
                            index = index + lastPageSize;
                            personal_home();
                        } else {
                            showShortToast("数据加载完毕");
                        }
                        // The task runs in both branches so the pull-up indicator closes even when
                        // nothing is requested.
                        new GetDataTask().execute();
                    }

                });
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // One pixel of side margin per 360 px of screen width, rounded down by integer division. A
        // 1080 px wide screen gets 3 px on each side, and a screen under 360 px wide gets 0.
        int margin = metric.widthPixels / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linearParams.setMargins(margin, 0, margin, 0); // llp.setMargins(左, 上, 右, 下);
        pullToRefreshListView.setLayoutParams(linearParams);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent intent = new Intent(ClassificationActivity.this, DetailsActivity.class);
                // position counts the header the pull-to-refresh list places at index 0, so item n
                // of data appears at position n + 1.
                intent.putExtra("titile", data.get(position - 1).getTitle());
                intent.putExtra("id", "" + data.get(position - 1).getId());
                intent.putExtra("subtiele", data.get(position - 1).getSubtitle());
                intent.putExtra("price", data.get(position - 1).getPrice());
                intent.putExtra("pricem", data.get(position - 1).getPricem());
                intent.putExtra("number", data.get(position - 1).getNumber());
                intent.putExtra("number", data.get(position - 1).getNumber());
                intent.putExtra("onselling", data.get(position - 1).onselling);
                intent.putExtra("setImageURl", data.get(position - 1).getImageURl());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Called only for the first non-empty page after a load or reset.
     */
    private void data_add(ArrayList<Order_Whole_Bean> listdata) {
        wholeadapter = new ClassificationActivityAdapter(ClassificationActivity.this, listdata);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    /**
     * Called for later pages with the whole accumulated data list, which already contains the
     * items just parsed.
     */
    private void agen_add(ArrayList<Order_Whole_Bean> agendata) {
        wholeadapter.add(agendata);
    }


    /**
     * 商品列表请求数据
     */

    private void personal_home() {

        // The query carries the stored uid, categoryId, the stored pid and cid, and index as
        // endindex, followed directly by the value of Util.getId().
        String URL = Util.getUrl(this) + "/api/mall/get_Goods.ashx?ukey=" + Util.getUid
                (context) + "&cate=" + categoryId + "&pid=" + Util.getPid(this) + "&cid=" + Util.getCid(this) + "&endindex=" + index
                + new Util(getApplicationContext()).getId();

        // When no base URL is stored, a fixed host is used, and ukey comes from the userid intent
        // extra instead of Util.getUid.
        if(TextUtils.isEmpty(Util.getUrl(this))){
            URL = "http://203.0.113.95:8088//api/mall/get_Goods.ashx?ukey=" + userId
                    + "&cate=" + categoryId + "&pid=" + Util.getPid(this) + "&cid=" + Util.getCid(this) + "&endindex=" + index
                    + new Util(getApplicationContext()).getId();
        }

        Log.e("商品列表：", URL);

        // A new queue is created per request and stopped in both listeners once the request has
        // finished, so its dispatcher threads do not keep running.
        RequestQueue newRequestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                Log.e("商品列表：", response);
                String string = response.toString();
                // The pattern strips tabs and newlines; spaces inside string values are kept, so
                // a title such as "a b" arrives as "a b".
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(string);
                string = m.replaceAll("");
                // A body that is empty after stripping is ignored: no toast and no change to the
                // list.
                if (string != null && !"".equals(string)) {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(string);
                        // A missing code, result or item field throws JSONException, which the
                        // catch below only logs.
                        int code = jsonObjecttotal.getInt("code");
                        if (code == 1) {


                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            //获得最后获取的条数
                            lastPageSize = jsonArray.length();
                            // An empty page stops further pull-up requests by leaving lastPageSize
                            // at 0. The empty-state text appears only when nothing has been loaded
                            // since the last reset.
                            if (lastPageSize == 0) {
                                if (isFirstLoad) {
                                    calssification_text.setVisibility(View.VISIBLE);
                                }
                                return;
                            }


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);


                                Order_Whole_Bean item = new Order_Whole_Bean();


                                // onselling defaults to false when absent, while every other field
                                // is required. If one item lacks a field, the items before it
                                // remain in data, but the adapter is not updated for this page.
                                item.onselling=  jsonObject.optBoolean("onselling",false);
                                item.setTitle(jsonObject.getString("title"));
                                item.setAddressURl(jsonObject.getString("curl"));
                                item.setSubtitle(jsonObject.getString("rmarks"));
                                item.setImageURl(jsonObject.getString("img"));
                                item.setPrice(jsonObject.getDouble("price"));
                                item.setPricem(jsonObject.getDouble("pricem"));
                                item.setNumber(jsonObject.getInt("number"));
                                item.setId(jsonObject.getInt("id"));

                                Log.e("DI===","" +jsonObject.getInt("id"));


                                data.add(item);

                            }


                            // The first non-empty page builds the adapter and sets index to 1;
                            // later pages go through agen_add.
                            if (isFirstLoad) {

                                data_add(data);
                                index = 1;
                                isFirstLoad = false;
                            } else {
                                if (lastPageSize > 0) {

                                    agen_add(data);

                                }
                            }
                        } else {
                            // For a code other than 1 the server message is shown, and
                            // lastPageSize keeps the value from the previous response.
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
                newRequestQueue.stop();
                // Connection failures, timeouts and non-2xx responses reach here and are shown as
                // the VolleyError text.
                showShortToast(error.toString());
            }
        });
        // The timeout is 10000 ms with one retry and a backoff multiplier of 1.0. Volley adds
        // timeout × multiplier on retry, so the retry waits up to 20000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);

    }


    /**
     * Exists only to delay onRefreshComplete and loads no data. The indicator closes about one
     * second after the pull, whether or not the response has arrived.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // onPostExecute runs on the main thread, so ending the refresh indicator from here
            // touches the view on the thread that owns it.
            super.onPostExecute(result);

            // 通知PullToRefreshListView数据更新完成
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
