/*
 * Shows the user's orders with status 3 in a pull-to-refresh list, loading them page by page from
 * the mall API. Each load builds a GET URL from the offset in index and parses the JSON reply into
 * MyOrderBean objects with nested Order_Whole_Bean products. The orders are appended to data and
 * shown through a MyOrderAdapter created on the first reply. Pull-down, refresh() and a return
 * with request code 1113 clear data and restart at offset 0, while pull-up moves index past the
 * last page and uses lastPageSize to decide whether more remain. The refresh spinner is closed by
 * GetDataTask on a fixed one-second timer, apart from the network reply.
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

public class Take_delivery_Fragment extends BaseFragment implements View.OnClickListener{


    /**
     * Rows shown by the list, created in onViewCreated; it must exist before refresh() or any load
     * runs, since every reply appends into it and every reload clears it.
     */
    private ArrayList<MyOrderBean> data;
    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5", "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10",
            "数据测试6", "数据测试6"};
    private Order_Whole_Bean whole;

    private PullToRefreshListView pullToRefreshListView;
    private TextView tvEmpty;
    private MyOrderAdapter wholeadapter;

    /**
     * Row offset sent as endindex; every full reload sets it back to 0, which requests the first
     * page.
     */
    private int index = 0;
    private int pagecount = 10;
    /**
     * Floor used when advancing index, so the first pull-up from offset 0 advances from 1 rather
     * than 0.
     */
    private int number = 1;
    /**
     * Count of orders in the last reply that had code 1; a value of 0 makes the next pull-up show
     * the finished toast instead of loading. It stays unchanged when the code is not 1 or the
     * cleaned body is empty.
     */
    private int lastPageSize;

    private boolean resetPending = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whole_order_fargment, container, false);
        // Kept in a field because intn, the reply handler and GetDataTask all work on this list
        // view.
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the first page request is already sent when the listeners
        // and empty view are set up here.
        intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = new ArrayList<MyOrderBean>();
        // data is created first because the reply of this first load appends into it.
        personal_home();
    }

    @Override
    public void onClick(View v) {

    }


    private void intn() {
        // Shown as the list's empty view when a reply leaves data with no orders.
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        // BOTH enables pull-down for a full reload and pull-up for the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new
                                                           PullToRefreshBase.OnRefreshListener2<ListView>() {
                                                               @Override
                                                               public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                                                                   // Rows are cleared and the adapter notified before
                                                                   // the request, so old rows vanish at once and the
                                                                   // reply refills the list from offset 0.
                                                                   data.clear();
                                                                   if (wholeadapter != null) wholeadapter.notifyDataSetChanged();
                                                                   index = 0;
                                                                   lastPageSize = 0;
                                                                   resetPending = true;
                                                                   personal_home();
                                                                   // Closes the spinner one second after the pull,
                                                                   // whether or not the reply has arrived.
                                                                   new GetDataTask().execute();
                                                               }


                                                               @Override
                                                               public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                                   // lastPageSize is 0 when the previous reply held no
                                                                   // orders, which marks the end of the list.
                                                                   if (lastPageSize > 0) {
                                                                       // endindex is the 1-based first row (0 counts as
                                                                       // row 1), so the next page starts right after the
                                                                       // last one: 0, then 11, then 21 for 10-item pages.
                                                                       index = Math.max(index, number) + lastPageSize;
                                                                       personal_home();
                                                                   } else {
                                                                       Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                                                                   }
                                                                   // Runs in both branches, so the spinner also closes
                                                                   // when nothing more is loaded.
                                                                   new GetDataTask().execute();
                                                               }
                                                           });
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int margin = metric.widthPixels * 0 / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void refresh() {
        data.clear();
        // Calls the registered pull-down handler directly, so a programmatic refresh resets paging
        // exactly as a pull-down does.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with request code 1113 reloads from offset 0; lastPageSize is not reset here.
        if (requestCode == 1113) {
            this.data.clear();
            if (wholeadapter != null) wholeadapter.notifyDataSetChanged();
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

    /**
     * 加载待收货订单列表
     */
    private void personal_home() {
        // With index 11 the query ends in "&sta=3&endindex=11", followed directly by the value
        // from Util's getId with no separator added here.
        final String URL = Util.getUrl(getActivity()) + "/api/mall/get_myorders.ashx?ukey=" +
                Util.getUid(getActivity()) + "&sta=" + 3 + "&endindex=" + index + new Util(getActivity()).getId();

        // A new request queue is created for each load and stopped when its reply or error arrives.
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each load owns its queue, so stopping it here ends that queue once its
                        // single request is answered.
                        newRequestQueue.stop();
                        // A reply that arrives after the fragment has left its activity is dropped
                        // before any view or Toast is touched.
                        if (getActivity() == null) return;
                        Log.e("待收货====》",response);
                    String backMessage=response.toString();
                    // Strips tabs and line breaks from the whole body before parsing; spaces
                    // inside JSON string values such as address or contact are kept.
                    Pattern p = Pattern.compile("\t|\r|\n");
                    Matcher m = p.matcher(backMessage);
                    backMessage = m.replaceAll("");
                    // A body made only of tabs and line breaks becomes empty after stripping and
                    // is ignored.
                    if(backMessage!=null&&!"".equals(backMessage)){
                    try {
                        JSONObject jsonObjecttotal=new JSONObject(backMessage);


                        // A code other than 1 shows the server's message and returns before
                        // lastPageSize or data change.
                        if(jsonObjecttotal.getInt("code")!=1)
                        {
                            Toast.makeText(getActivity(),jsonObjecttotal.getString("message"),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");

                        // Recorded before the loop, so it counts every order in the reply.
                        lastPageSize = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject orderObject = jsonArray.getJSONObject(i);
                            MyOrderBean order = new MyOrderBean();
                            order.setNumber(orderObject.getString("ordernum"));
                            // optInt gives 0 for a missing pcount and optDouble gives NaN for a
                            // missing totalprice; the get calls throw JSONException instead, which
                            // ends parsing of this reply while orders already added stay in data.
                            order.setPinnumber(orderObject.optInt("pcount"));
                            order.setTotal_mpney(orderObject.optDouble("totalprice"));
                            order.setPayopt(orderObject.getString("payopt"));
                            order.setSubdtstr(orderObject.getString("subdtstr"));
                            order.setPaydtstr(orderObject.getString("paydtstr"));
                            order.setSenddtstr(orderObject.getString("senddtstr"));
                            order.setStatus(orderObject.getInt("status"));
                            order.setComplatedtstr(orderObject.getString("complatedtstr"));
                            order.setId(orderObject.getString("orderid"));
                            order.setCarriage(orderObject.getDouble("carriage"));
                            order.setAddress(orderObject.getString("address"));
                            order.setContact(orderObject.getString("contact"));
                            order.setTel(orderObject.getString("tel"));
                            JSONArray plist = orderObject.getJSONArray("plist");
                            for (int j = 0; j < plist.length(); j++) {
                                JSONObject product = plist.getJSONObject(j);
                                Order_Whole_Bean item = new Order_Whole_Bean();
                                item.setTitle(product.getString("demons"));
                                item.setId(product.getInt("productid"));
                                // The image address is the base API URL with the relative pic path
                                // appended.
                                item.setImageURl(Util.getUrl(getActivity()) + product.getString("pic"));
                                Object tfPrice = product.get("tf_price");
                                // JSONObject.NULL equals null, so a JSON null price is stored as
                                // 0; any other value is read as a number (whole ones arrive as Integer).
                                if (tfPrice.equals(null)) {
                                    item.setPrice(0);
                                } else {
                                    item.setPrice(((Number) tfPrice).doubleValue());
                                }
                                Object sfPrice = product.get("sf_price");
                                if (sfPrice.equals(null)) {
                                    item.setPricem(0);
                                } else {
                                    item.setPricem(((Number) sfPrice).doubleValue());
                                }
                                item.setNumber(product.getInt("buycount"));
                                // Called once for each product in plist.
                                order.setPin(item);
                            }
                            data.add(order);
                        }

                        // Checked after the whole reply is parsed, so a pull-up page with no
                        // orders still leaves the earlier rows showing.
                        if (data.size()== 0) {
                            pullToRefreshListView.setEmptyView(tvEmpty);
                        } else {
                            pullToRefreshListView.removeView(tvEmpty);
                        }
                        // The adapter is built once on the first parsed reply; later replies only
                        // append to data and notify it.
                        if(wholeadapter==null)
                        {
                            wholeadapter= new MyOrderAdapter(getActivity(),data);
                            pullToRefreshListView.setAdapter(wholeadapter);
                        }
                        wholeadapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        }}

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        newRequestQueue.stop();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Ten-second timeout with one retry and backoff multiplier 1.0, so the retry also waits 10
        // seconds and the error listener fires after about 20 seconds at most.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }

    /**
     * Runs only to close the refresh spinner after a fixed delay; it loads no data.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps on a background thread, so the UI stays responsive during the one-second
                // wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where the list view may be changed.
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
