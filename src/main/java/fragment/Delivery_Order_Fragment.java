/*
 * Shows a pull-to-refresh list of the user's orders requested with sta=2, paged by a row offset.
 * personal_home sends one GET per page, parses the JSON reply into MyOrderBean objects with their
 * Order_Whole_Bean products, appends them to the shared data list and creates the adapter on the
 * first successful reply. Pull-down, refresh() and a result for request 1113 clear the list and
 * reload from offset 0. Pull-up moves index past the last page using lastPageSize, which only a
 * parsed reply updates. Each refresh also starts GetDataTask, which ends the pull animation after
 * one second whatever state the request is in.
 */
package fragment;

import adapter.MyOrderAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;
import bean.Order_Whole_Bean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class Delivery_Order_Fragment extends BaseFragment implements View.OnClickListener {

    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5", "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10",
            "数据测试6", "数据测试6"};


    private PullToRefreshListView pullToRefreshListView;
    /**
     * Holds every order loaded so far across pages. It is created in onViewCreated, which runs
     * before onActivityCreated, so the refresh handlers set up in intn never find it null.
     */
    private ArrayList<MyOrderBean> data;
    private MyOrderAdapter wholeadapter;
    private Order_Whole_Bean whole;
    /**
     * Row offset sent as endindex. It is 0 for the first page, only pull-up advances it, and
     * pull-down and the 1113 result put it back to 0.
     */
    private int index = 0;
    private int pagecount = 10;
    /**
     * Lower bound used by pull-up through Math.max, so the first move from offset 0 counts from
     * row 1.
     */
    private int number = 1;
    private boolean resetPending = true;
    private TextView tvEmpty;
    /**
     * Number of entries in the result array of the last reply that got past the code check. A
     * value of 0 makes pull-up show the loaded message instead of sending a request.
     */
    private int lastPageSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery__order_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_delivery);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and layout are set up here, after onViewCreated has already created data and
        // sent the first page request.
        intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = new ArrayList<MyOrderBean>();

        // The first page request goes out here. Its reply is handled later on the main thread
        // through Volley's listener.
        personal_home();

    }

    private void intn() {

        // Built once here. The response handler sets it as the list's empty view whenever no
        // orders are loaded.
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");

        // BOTH enables pull-down and pull-up, which reach the two handlers of the listener below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared and the adapter notified before the request, so stale rows
                // are not shown while the reload runs. The offset then goes back to the first
                // page.
                data.clear();
                if (wholeadapter != null)
                    wholeadapter.notifyDataSetChanged();
                index = 0;
                // Resetting lastPageSize means a pull-up made before the reply arrives reports
                // "loaded" instead of moving the offset.
                lastPageSize = 0;
                resetPending = true;
                // The reload request and GetDataTask run side by side. The task only ends the pull
                // animation and does not wait for the reply.
                personal_home();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // lastPageSize is the number of orders in the last reply, so zero means the last page
                // was empty.
                if (lastPageSize > 0) {
                    // endindex is the 1-based first row (0 counts as row 1), so the next page
                    // starts right after the last one: 0, then 11, then 21 for 10-order pages.
                    index = Math.max(index, number) + lastPageSize;
                    personal_home();

                } else
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();

                // Runs on both branches, so the pull-up indicator is released even when no request
                // is sent.
                new GetDataTask().execute();
            }
        });
        // 设置间距边缘
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The factor is 0, so margin is always 0 and the list gets no side margins. Any other factor
        // would be scaled against a 360-wide layout.
        int margin = 0 * metric.widthPixels / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    /**
     * Sleeps one second on a background thread, then onPostExecute on the main thread ends the
     * pull-to-refresh animation. It has no link to the network request.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An interrupt only cuts the wait short, and onRefreshComplete still runs
                // afterwards.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void refresh() {
        // Goes through the registered pull-down handler, which clears data again, resets index and
        // lastPageSize and requests the first page.
        data.clear();
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 1113 reload the list. Unlike pull-down, lastPageSize keeps its last
        // value here.
        if (requestCode == 1113) {
            // The parameter named data hides the field, so the order list must be reached through
            // this.data.
            this.data.clear();
            if (wholeadapter != null)
                wholeadapter.notifyDataSetChanged();
            index = 0;
            personal_home();
            new GetDataTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void data_add(ArrayList<MyOrderBean> listdata) {
        wholeadapter = new MyOrderAdapter(getActivity(), listdata);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    private void agen_add(ArrayList<MyOrderBean> agendata) {
        wholeadapter.add(agendata);
    }

    private void personal_home() {

        // Each page is fetched with the current offset as endindex. The value from getId() is
        // appended right after it with no separator, so for index 11 the query ends in endindex=11
        // followed by that value.
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_myorders.ashx?ukey=" + Util.getUid(getActivity()) + "&sta=2&endindex=" + index + new Util(getActivity()).getId();
        // Every call builds its own queue. Both listeners stop it once the single request has an
        // answer, so its dispatcher threads do not keep running.
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                // Skips all UI work if the fragment is no longer attached when the reply arrives.
                if (getActivity() == null) return;
                Log.e("待发货====》",response);
                String string = response.toString();
                // Removes tabs and line breaks; spaces inside string values such as address or
                // contact are kept.
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(string);
                string = m.replaceAll("");
                // An empty or all-whitespace reply is ignored, and the list and lastPageSize keep
                // their previous state.
                if (string == null || "".equals(string))
                    return;
                try {
                    JSONObject jsonObjecttotal = new JSONObject(string);
                    // getInt throws JSONException when code is missing or not numeric. The catch
                    // below logs it and leaves the list as it was.
                    int code = jsonObjecttotal.getInt("code");
                    // On a non-1 code the server message is shown and lastPageSize is left unchanged.
                    if (code != 1) {
                        Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                    // lastPageSize is set before the items are parsed. If a JSONException stops the
                    // loop, lastPageSize still holds the full page length, but only the earlier orders
                    // have been added.
                    lastPageSize = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString, getInt and getDouble throw on a missing key, which ends the
                        // loop at this order. By contrast, optInt gives 0 for a missing pcount and
                        // optDouble gives NaN for a missing totalprice.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MyOrderBean order = new MyOrderBean();
                        //订单编号
                        order.setNumber(jsonObject.getString("ordernum"));
                        //订单数量
                        order.setPinnumber(jsonObject.optInt("pcount"));
                        //订单总价
                        order.setTotal_mpney(jsonObject.optDouble("totalprice"));
                        //订单支付方式
                        order.setPayopt(jsonObject.getString("payopt"));
                        //订单开始时间
                        order.setSubdtstr(jsonObject.getString("subdtstr"));
                        //订单支付时间
                        order.setPaydtstr(jsonObject.getString("paydtstr"));
                        //订单发货时间
                        order.setSenddtstr(jsonObject.getString("senddtstr"));
                        //订单状态
                        order.setStatus(jsonObject.getInt("status"));
                        //订单结束时间
                        order.setComplatedtstr(jsonObject.getString("complatedtstr"));
                        //订单Id
                        order.setId(jsonObject.getString("orderid"));
                        //订单邮费
                        order.setCarriage(jsonObject.getDouble("carriage"));

                        order.setAddress(jsonObject.getString("address"));
                        order.setContact(jsonObject.getString("contact"));
                        order.setTel(jsonObject.getString("tel"));
                        // Each product in plist becomes one Order_Whole_Bean, which is handed to
                        // the order through setPin.
                        JSONArray plist = jsonObject.getJSONArray("plist");
                        for (int j = 0; j < plist.length(); j++) {
                            JSONObject product = plist.getJSONObject(j);
                            Order_Whole_Bean item = new Order_Whole_Bean();
                            //标题
                            item.setTitle(product.getString("demons"));
                            //产品ID
                            item.setId(product.getInt("productid"));
                            //图片
                            item.setImageURl(Util.getUrl(getActivity()) + product.getString("pic"));
                            // JSONObject.NULL.equals(null) is true, so a JSON null price becomes
                            // 0.0. Any other value is read as a number, whole or decimal.
                            Object tfPrice = product.get("tf_price");
                            if (tfPrice.equals(null))
                                item.setPrice(0.0);
                            else
                                item.setPrice(((Number) tfPrice).doubleValue());
//                            出厂价格
                            Object sfPrice = product.get("sf_price");
                            if (sfPrice.equals(null))
                                item.setPricem(0.0);
                            else
                                item.setPricem(((Number) sfPrice).doubleValue());

                            //数量
                            item.setNumber(product.getInt("buycount"));
                            order.setPin(item);
                        }
                        // Orders are appended, not replaced, so pages accumulate until a pull-down
                        // or a 1113 result clears the list.
                        data.add(order);
                    }
                    //是否空的数据展示
                    if (data.size() == 0)
                        pullToRefreshListView.setEmptyView(tvEmpty);
                    else
                        pullToRefreshListView.removeView(tvEmpty);
                    // The adapter is created once, on the first reply that gets this far, with the
                    // data list. Later replies only notify it.
                    if (wholeadapter == null) {
                        wholeadapter = new MyOrderAdapter(getActivity(), data);
                        pullToRefreshListView.setAdapter(wholeadapter);
                    }
                    wholeadapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A malformed reply is only logged. Orders parsed before the error stay in
                    // data, but the notify above is skipped, so the adapter is not told about
                    // them.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                newRequestQueue.stop();
                if (getActivity() == null) return;
                // On a network error lastPageSize is left unchanged.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // 10000 ms initial timeout with one retry. With a backoff multiplier of 1.0, Volley raises
        // the timeout to 20000 ms for the retry.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);

    }


}
