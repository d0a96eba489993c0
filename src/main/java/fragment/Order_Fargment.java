/*
 * Shows the user's orders for one status in a pull-to-refresh list, fetched page by page from the
 * server's orders endpoint. onViewCreated reads the status from the "sta" argument, creates the
 * shared data list and sends the first request. onActivityCreated then sets up the pull-down and
 * pull-up listeners, so data already exists when either can fire. Each pull, or a result for
 * request code 1113, sets index and calls personal_home, whose response appends parsed orders to
 * data and refreshes one adapter built on the first success. A separate one-second GetDataTask
 * closes the refresh indicator without waiting for the request.
 */
package fragment;

import adapter.MyOrderAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class Order_Fargment extends Fragment implements View.OnClickListener {
    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5", "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10",
            "数据测试6", "数据测试6"};
    private PullToRefreshListView pullToRefreshListView;
    private MyOrderAdapter wholeadapter;
    /**
     * Value sent as the endindex query parameter: 0 asks for the first page, and each pull-up
     * moves it forward by lastPageSize.
     */
    private int index = 0;
    private int pagecount = 10;
    private ArrayList<MyOrderBean> data;
    private Order_Whole_Bean whole;
    /**
     * Number of orders in the most recent successful page. Pull-up only asks for more while it is
     * above zero, so an empty page stops paging until a later response returns rows.
     */
    private int lastPageSize;
    /**
     * The first row, which endindex 0 stands for; the first pull-up advances index from it.
     */
    private int number = 1;
    private boolean resetPending = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and finds the list here; the listeners are set up later in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.whole_order_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intn();
    }
    /**
     * Order status sent as the sta query parameter. It is read from the "sta" fragment argument
     * and is 0 when that key is absent.
     */
    int status=0;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        status=getArguments().getInt("sta", 0);
        // data must exist before the first response appends to it and before any listener clears
        // it. The first page is requested here with index still 0.
        data = new ArrayList<>();
        personal_home();
    }

    private void intn() {
        // BOTH turns on pull-down, which reloads from the first page, and pull-up, which asks for
        // the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Old rows are cleared and the adapter notified before the request is sent, so the
                // list empties at once. Resetting index to 0 makes personal_home ask for the first
                // page again.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                index = 0;
                personal_home();
                // GetDataTask only waits one second and then ends the refresh state. The reply
                // from personal_home may come earlier or later than that.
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
                    // The last page came back empty, so no request is sent and only a toast saying
                    // loading is finished is shown.
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }
                // Runs in both branches so the pull-up footer is always dismissed, even when
                // nothing was requested.
                new GetDataTask().execute();

            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // widthPixels times 0 is always 0 (for example 1080 * 0 / 360 = 0), so the list gets no
        // left or right margin.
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads from the first page the same way pull-down does: clear, notify, reset index,
        // request, then close the indicator.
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
     * Sleeps one second off the main thread, then on the main thread calls onRefreshComplete, so
     * the refresh indicator stays visible for about that long.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Builds the GET URL from the base address, user key, status and index. The result of Util's
     * getId() is appended directly after the endindex value, with no separator added here.
     */
    private void personal_home() {
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_myorders.ashx?ukey="
                + Util.getUid(getActivity()) + "&sta="+status+"&endindex=" + index + new Util(getActivity()).getId();
        // A new request queue is built on every call and stopped when its reply or error arrives.
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The per-call queue is stopped as soon as its only request answers. A null
                // activity means the fragment is detached, so the reply is dropped before any
                // toast or view is touched.
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                String string = response.toString();
                // Removes tabs and line breaks; spaces inside JSON string values are kept.
                Pattern p = Pattern.compile("\t|\r|\n");
                // Removes tab, carriage-return and newline characters from the body before
                // parsing.
                string = p.matcher(string).replaceAll("");
                if (string != null && !"".equals(string)) {
                    JSONArray jsonArray;
                    JSONObject jsonObjecttotal;
                    try {
                        jsonObjecttotal = new JSONObject(string);
                        // A code of 1 means success; any other code only shows the server's
                        // message field in a toast.
                        if (jsonObjecttotal.getInt("code") == 1) {
                            MyOrderBean order;
                            jsonArray = jsonObjecttotal.getJSONArray("result");
                            // For example, a page of 10 orders lets the next pull-up advance index
                            // by 10, while a page of 0 blocks further pull-ups.
                            lastPageSize = jsonArray.length();
                            // Fields read with getString, getInt or getDouble throw JSONException
                            // when missing, which skips the rest of the page and the adapter
                            // update below. Orders added before that stay in data. Missing pcount
                            // gives 0 through optInt, and missing totalprice gives NaN through
                            // optDouble.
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
                                JSONArray plist = jsonObject.getJSONArray("plist");
                                for (int j = 0; j < plist.length(); j++) {
                                    JSONObject product = plist.getJSONObject(j);
                                    Order_Whole_Bean item = new Order_Whole_Bean();
                                    item.setTitle(product.getString("demons"));
                                    item.setId(product.getInt("productid"));
                                    // The pic value is joined to the same base address used for
                                    // the request to form the image URL.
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
                            // The adapter is created once, over the data list, on the first
                            // successful page. Later pages and reloads only notify it.
                            if (wholeadapter == null) {
                                wholeadapter = new MyOrderAdapter(getActivity(), data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                        } else {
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
                // Stops the queue and skips the toast when the fragment is detached, as in the
                // success path.
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Uses a 10-second timeout and one retry. With a backoff multiplier of 1.0, Volley doubles
        // the timeout for the retry, to 20 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }

}
