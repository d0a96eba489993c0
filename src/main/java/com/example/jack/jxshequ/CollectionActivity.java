/*
 * Shows the user's favorite goods in a pull-to-refresh list. personal_home fetches one page from
 * the favorites service, sending the current index as endindex and the user key from Util.getUid.
 * It parses each entry into an Order_Whole_Bean and appends it to data. The first successful page
 * after creation or a pull-down builds the adapter from data, and later pages only notify it.
 * Pull-down clears data and restarts at index 0, while pull-up advances index by lastPageSize.
 * Tapping a row opens DetailsActivity with that row's fields as extras.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.CollectionAdapter;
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

public class CollectionActivity extends BaseActivity {
    private TextView title;
    /**
     * Every parsed page is appended here, and pull-down is the only place it is cleared.
     */
    private ArrayList<Order_Whole_Bean> data;
    private PullToRefreshListView pullToRefreshListView;
    private CollectionAdapter collectionAdapter;
    /**
     * index is sent as endindex on the next request; lastPageSize is the item count of the most
     * recent successful page.
     */
    private int index = 0, lastPageSize = 0;
    private int number = 0;
    /**
     * Stays true until the first successful page builds the adapter; pull-down sets it back so the
     * next page builds a fresh adapter.
     */
    private boolean isFirstLoad = true;
    /**
     * Empty-state view, attached only when a successful response leaves data empty.
     */
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectionactivity);
        // bindFind must run first because intn uses both views it looks up.
        bindFind();
        intn();
    }

    private void bindFind() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.item_listview);
        title = (TextView) findViewById(R.id.title);
    }

    private void intn() {
        tvEmpty = Util.getEmptyView(this, "暂无收藏信息...");
        title.setText("收藏");
        data = new ArrayList<>();
        // First fetch, with index still 0; Volley delivers its response later on the main thread,
        // after the listeners below are set.
        personal_home();
        //为listview设置刷新监听器
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting isFirstLoad to true makes the next response rebuild the adapter from offset 0.
                data.clear();
                isFirstLoad = true;
                if (collectionAdapter != null) {
                    // Redraws at once so the cleared rows disappear before the new page arrives;
                    // the adapter is null until a first page has built it.
                    collectionAdapter.notifyDataSetChanged();
                }
                index = 0;
                personal_home();
                // Ends the refresh animation after about one second, whenever the network response
                // happens to arrive.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves the offset past the last page; for example, index 1 after a first load
                // plus a 10-item page gives endindex 11.
                index = index + lastPageSize;
                personal_home();
                showShortToast("数据加载完毕");
                new GetDataTask().execute();
            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Integer division: a 1080-pixel-wide screen gives a 3-pixel side margin, and screens
        // under 360 pixels give 0.
        int margin = metric.widthPixels / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectionActivity.this, DetailsActivity.class);
                // The click position counts the pull-to-refresh header row, so position - 1 is the
                // index into data.
                intent.putExtra("titile", data.get(position - 1).getTitle());//名字
                // The id goes as a String through + "", which matches the getStringExtra("id")
                // that DetailsActivity reads.
                intent.putExtra("id", data.get(position - 1).getId() + "");//id
                intent.putExtra("subtiele", data.get(position - 1).getSubtitle());
                intent.putExtra("price", data.get(position - 1).getPrice());
                intent.putExtra("pricem", data.get(position - 1).getPricem());
                intent.putExtra("number", data.get(position - 1).getNumber());
                intent.putExtra("setImageURl", data.get(position - 1).getImageURl());///图片
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void data_add(ArrayList<Order_Whole_Bean> listdata) {
        // Called only for the first successful page after creation or a pull-down, and the shown
        // caller always passes data itself.
        collectionAdapter = new CollectionAdapter(this, listdata);
        pullToRefreshListView.setAdapter(collectionAdapter);
    }

    /**
     * Needs collectionAdapter to be set. That holds because isFirstLoad stays true until
     * data_add has run.
     */
    private void agen_add(ArrayList<Order_Whole_Bean> agendata) {
        collectionAdapter.agendata(agendata);
    }

    //// 获取我的收藏
    private void personal_home() {
        String URL = Util.getUrl(this) + "/api/mall/get_Favorites.ashx" + "?ukey=" + Util.getUid(context) + "&endindex=" + index;
        // Each call builds its own queue, and both listeners stop it once the single request has
        // finished.
        RequestQueue newRequestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                String string;
                string = response.toString();
                // This pattern strips tabs and line breaks from the body; spaces inside JSON
                // string values are kept, so a title "a b" arrives as "a b".
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(string);
                string = m.replaceAll("");
                // A body made only of tabs and line breaks becomes empty here and is dropped
                // without any message.
                if (string == null || "".equals(string))
                    return;
                try {
                    JSONObject jsonObjecttotal = new JSONObject(string);
                    // Any code other than 1 shows the server's message; a missing code or message
                    // key throws JSONException, which is only logged.
                    if (jsonObjecttotal.getInt("code") == 1) {
                        JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                        // lastPageSize keeps the size of the last page for the next pull-up. data is
                        // also the adapter's list, so each page is appended to the rows shown.
                        lastPageSize = jsonArray.length();
                        if (lastPageSize > 0) {
                            number++;
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry needs a good object, and getString, getDouble and getInt
                            // throw on missing keys. That ends the loop with earlier entries
                            // already in data, and the adapter is neither built nor notified.
                            JSONObject good = jsonObject.getJSONObject("good");
                            Order_Whole_Bean homeShoppingBean = new Order_Whole_Bean();
                            homeShoppingBean.setFavoId(jsonObject.getString("FavoId"));//收藏ID
                            // OnSelling is optional and defaults to false when absent.
                            homeShoppingBean.onselling = good.optBoolean("OnSelling", false);
                            homeShoppingBean.setTitle(good.getString("Title"));
                            homeShoppingBean.setSubtitle(good.getString("Rmarks"));//描述
                            homeShoppingBean.setPrice(good.getDouble("Price"));
                            homeShoppingBean.setPricem(good.getDouble("PriceM"));
                            homeShoppingBean.setImageURl(good.getString("Img"));
                            homeShoppingBean.setId(good.getInt("Id"));
                            homeShoppingBean.setNumber(good.getInt("Number"));
                            // optDouble leaves carriage as NaN when the key is absent.
                            homeShoppingBean.setCarriage(good.optDouble("carriage"));
                            data.add(homeShoppingBean);
                        }

                        if (data.size() == 0) {
                            // Reached for example by a pull-down whose first page has no items.
                            pullToRefreshListView.setEmptyView(tvEmpty);
                        } else {
                            pullToRefreshListView.removeView(tvEmpty);
                        }
                        // The first successful response after creation or a pull-down builds the
                        // adapter and sets index to 1. Later non-empty pages only redraw it.
                        if (isFirstLoad) {
                            data_add(data);
                            index = 1;
                            isFirstLoad = false;
                        } else if (lastPageSize > 0) {
                            // An empty later page skips the redraw because data did not change.
                            collectionAdapter.notifyDataSetChanged();
                        }

                    } else {
                        showShortToast(jsonObjecttotal.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                newRequestQueue.stop();
                // Timeouts and HTTP errors, once the retry below is used up, end here with the
                // error's text shown as a toast.
                showShortToast(error.toString());
            }
        });
        // Sets a 10-second first timeout and one retry; with multiplier 1.0, Volley doubles the
        // timeout for that retry to 20 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
                1,   //超时重传次数
                1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);

    }

    /**
     * Only paces the refresh indicator and loads nothing: it sleeps off the main thread, then
     * calls onRefreshComplete back on it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        // 后台处理部分
        @Override
        protected Void doInBackground(Void... params) {
            // 睡眠一秒
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        // 这里是处理完后, 调用的方法.
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // 调用这个方法来, 告诉View, 我们处理完成, View删除"正在刷新..."的字样
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
