/*
 * Lists the user's orders with status 1 in a pull-to-refresh list, fetched page by page from the
 * same orders endpoint with sta fixed at 1. onCreateView sets up the list listeners and an
 * empty-state view, onViewCreated creates the shared data list and sends the first request, and
 * onActivityCreated sets up the listeners again. Pull-down, refresh() and a result for request
 * code 1113 reload from index 0, while pull-up advances index by the last page size. Each
 * successful response appends orders, including address, contact and phone, to data, then shows or
 * removes the empty view and refreshes one adapter built on the first success.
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class Payment_Order_Fargment extends BaseFragment implements View.OnClickListener {
    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5", "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10",
            "数据测试6", "数据测试6"};
    private PullToRefreshListView pullToRefreshListView;
    private MyOrderAdapter wholeadapter;
    /**
     * Value sent as endindex: 0 asks for the first page, pull-up moves it forward, and pull-down,
     * refresh() and the 1113 result put it back to 0.
     */
    private int index = 0;
    private int pagecount = 10;
    private ArrayList<MyOrderBean> data;
    private Order_Whole_Bean whole;
    /**
     * Number of orders in the most recent successful page. Pull-up only requests more while it is
     * above zero, and pull-down sets it back to 0.
     */
    private int lastPageSize;
    /**
     * Empty-state text view made by Util.getEmptyView in intn. A response that leaves data with no
     * orders makes it the list's empty view.
     */
    private TextView tvEmpty;
    private int number = 1;
    private boolean resetPending = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_fragment_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_payment);

        // The refresh listeners and tvEmpty are set up before the view is returned.
        // onActivityCreated runs intn again, replacing both the listener and tvEmpty.
        intn();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // data is created here, before the first response appends to it. The first request goes
        // out with index 0 and sta 1.
        data = new ArrayList<>();
        personal_home();
    }

    private void intn() {
        // A new empty view is created on every intn call, and the response code uses whichever one
        // was created last.
        tvEmpty = Util.getEmptyView(getActivity(),"暂无订单信息...");
        // BOTH turns on pull-down, which reloads from the first page, and pull-up, which asks for
        // the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the request empties the list at once, instead of
                // leaving old rows until the reply arrives.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                index = 0;
                // Resets lastPageSize and resetPending along with index, so paging starts over from the
                // first page.
                lastPageSize = 0;
                resetPending = true;
                personal_home();
                // GetDataTask only waits one second and then ends the refresh state, whether or
                // not the reply from personal_home has arrived.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lastPageSize > 0) {
                    // endindex is the 1-based first row (0 counts as row 1): with number at 1, a
                    // first page of 10 rows moves index from 0 to 11, and another 10 rows to 21.
                    index = Math.max(index, number) + lastPageSize;
                    personal_home();
                } else {
                    // The last page was empty, so no request is sent. The footer is still closed
                    // below.
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }
                new GetDataTask().execute();

            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // widthPixels times 0 is always 0 (for example 1080 * 0 / 360 = 0), so the list has no
        // side margins.
        int margin = metric.widthPixels * 0 / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT); //创建LayoutParams对象
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });

    }

    @Override
    public void refresh() {
        data.clear();
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for request code 1113 reload from the first page. Unlike pull-down, this path
        // leaves lastPageSize unchanged until the response arrives.
        if (requestCode == 1113) {
            data.clear();
            if (wholeadapter != null) {
                wholeadapter.notifyDataSetChanged();
            }
            index = 0;
            personal_home();
            new GetDataTask().execute();
        }
    }

    private void data_add(ArrayList<MyOrderBean> listdata) {
        wholeadapter = new MyOrderAdapter(getActivity(), listdata);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    private void agen_add(ArrayList<MyOrderBean> agendata) {
        wholeadapter.add(agendata);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Sleeps one second off the main thread, then calls onRefreshComplete on the main thread, so
     * the header or footer stays visible for about that long.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void personal_home() {
        // Same request URL as the status list, but with sta fixed to 1. The result of Util's
        // getId() is appended directly after the endindex value.
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_myorders.ashx?ukey="
                + Util.getUid(getActivity()) + "&sta=1&endindex=" + index + new Util(getActivity()).getId();
        // A new request queue is built on every call and stopped when its reply or error arrives.
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stops the one-request queue first. A null activity means the fragment is
                // detached, and the reply is dropped before logging or touching views.
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                // Writes the raw response body to the error log under a fixed tag before parsing.
                Log.e("待付款====》",response);
                String string = response.toString();
                // Removes tabs and line breaks; spaces inside addresses or other string values
                // are kept.
                Pattern p = Pattern.compile("\t|\r|\n");
                // Removes tab, carriage-return and newline characters from the body before
                // parsing.
                string = p.matcher(string).replaceAll("");
                if (string != null && !"".equals(string)) {
                    JSONArray jsonArray;
                    JSONObject jsonObjecttotal;
                    try {
                        jsonObjecttotal = new JSONObject(string);
                        // A code of 1 means success; any other code shows the server's message
                        // field in a short toast.
                        if (jsonObjecttotal.getInt("code") == 1) {
                            MyOrderBean order;
                            jsonArray = jsonObjecttotal.getJSONArray("result");
                            // For example, a page of 10 orders lets the next pull-up advance index
                            // by 10, while 0 orders blocks further pull-ups until a reload.
                            lastPageSize = jsonArray.length();
                            // Required fields read with getString, getInt or getDouble throw
                            // JSONException when missing, which ends this page's parsing and skips
                            // the empty-view and adapter steps. Orders added before that stay in
                            // data. Missing pcount becomes 0, and missing totalprice becomes NaN.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                order = new MyOrderBean();
                                order.setNumber(jsonObject.getString("ordernum"));
                                order.setPinnumber(jsonObject.optInt("pcount"));
                                order.setTotal_mpney(jsonObject.optDouble("totalprice"));
                                order.setPayopt(jsonObject.getString("payopt"));
                                order.setSubdtstr(jsonObject.getString("subdtstr"));
                                order.setPaydtstr(jsonObject.getString("paydtstr"));
                                order.setSenddtstr(jsonObject.getString("senddtstr"));
                                order.setStatus(jsonObject.getInt("status"));
                                order.setComplatedtstr(jsonObject.getString("complatedtstr"));
                                order.setId(jsonObject.getString("orderid"));
                                order.setCarriage(jsonObject.getDouble("carriage"));
                                // address, contact and tel are required in this list as well; a
                                // missing one aborts the page like any other required field.
                                order.setAddress(jsonObject.getString("address"));
                                order.setContact(jsonObject.getString("contact"));
                                order.setTel(jsonObject.getString("tel"));
                                JSONArray plist = jsonObject.getJSONArray("plist");
                                for (int j = 0; j < plist.length(); j++) {
                                    JSONObject product = plist.getJSONObject(j);
                                    Order_Whole_Bean item = new Order_Whole_Bean();
                                    item.setTitle(product.getString("demons"));
                                    item.setId(product.getInt("productid"));
                                    // The image path is joined to the same base address used for
                                    // the request.
                                    item.setImageURl(Util.getUrl(getActivity()) + product.getString("pic"));
                                    Object tfPrice=product.get("tf_price");
                                    // JSONObject.NULL equals null, so a JSON null price becomes
                                    // 0.00. Any other value is read as a number, whole or decimal.
                                    if (tfPrice.equals(null)){
                                        item.setPrice(0.00);
                                    }else{
                                        item.setPrice(((Number) tfPrice).doubleValue());
                                    }
                                    Object sfPrice = product.get("sf_price");
                                    if (sfPrice.equals(null)){
                                        item.setPricem(0.00);
                                    }else {
                                        item.setPricem(((Number) sfPrice).doubleValue());
                                    }
                                    item.setNumber(product.getInt("buycount"));
                                    order.setPin(item);
                                }
                                data.add(order);
                            }
                            // The check uses the total size of data after appending, not the size
                            // of this page. So a first page of 0 orders shows tvEmpty, while an
                            // empty later page keeps earlier orders on screen. Once data has rows,
                            // tvEmpty is removed from the list.
                            if (data.size()==0){
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            }else{
                                pullToRefreshListView.removeView(tvEmpty);
                            }
                            // The adapter is created once, over the data list, on the first
                            // successful page. Later responses only notify it.
                            if (wholeadapter == null) {
                                wholeadapter = new MyOrderAdapter(getActivity(), data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same stop-and-detach check as the success path before showing the error text.
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Uses a 10-second timeout and one retry. With a multiplier of 1.0, Volley doubles the
        // timeout for the retry, to 20 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }

}
