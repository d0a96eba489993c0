/*
 * Shows a user's orders for the fixed status parameter sta=5 in a pull-to-refresh list that loads
 * page by page from the mall API. onViewCreated creates the shared data list and sends the first
 * request, and onActivityCreated then wires the pull handlers. Pull-down, refresh() and a matching
 * activity result each empty the list, set index back to 0 and call personal_home(); pull-up moves
 * index past the last page. personal_home() sends one Volley GET, parses each order and its
 * products into beans, appends them to data and notifies the adapter, while GetDataTask closes the
 * refresh indicator after a fixed second.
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

public class YIWANCHENG_Fragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5"
            , "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10", "数据测试6", "数据测试6"};
    /**
     * Created in onViewCreated; every parsed order is appended here, and each reload path clears
     * it before requesting again.
     */
    private ArrayList<MyOrderBean> data;
    private MyOrderAdapter wholeadapter;
    private Order_Whole_Bean whole;
    //联网部分
    private int index = 0;
    private int pagecount = 10;
    /**
     * Lower bound for pull-up paging: index is raised to at least this before the page size is
     * added, so a start of 0 counts as row 1.
     */
    private int number = 1;
    /**
     * Set only when a response with code 1 arrives; pull-down puts it back to 0.
     */
    private int lastPageSize;
    private boolean resetPending = true;
    /**
     * Built in intn() and shown through setEmptyView when a successful response leaves data empty.
     */
    private TextView tvEmpty;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.whole_order_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so data already exists when the refresh listeners can fire.
        intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = new ArrayList<MyOrderBean>();
        // Requests the first page, with index still 0.
        personal_home();
    }

    private void intn() {
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Clearing and notifying before the request makes the old rows disappear at once;
                // the reply then refills from the first row.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                index = 0;
                lastPageSize = 0;
                resetPending = true;
                personal_home();


                // The indicator is closed by this timer, not by the network reply, so it can close
                // before the rows arrive.
                new GetDataTask().execute();
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // `lastPageSize` holds the row count of the most recent response, so 0 means the last
                // load returned nothing and no further page is requested.
                if (lastPageSize > 0) {
                    // `endindex` is the 1-based first row (0 counts as row 1). With index 0 and
                    // 10-row pages, the next requests ask for endindex 11, then 21.
                    index = Math.max(index, number) + lastPageSize;
                    personal_home();
                } else {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }
                // Runs on both branches, so the indicator also closes when no further page is
                // requested.
                new GetDataTask().execute();
            }
        });
        //设置滑动按钮左右滑  内容边距
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Multiplying by 0 gives 0 for any screen width, so no side margins are applied.
        int margin = metric.widthPixels * 0 / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);

        //点击事件设置
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void refresh() {
                data.clear();
                // Calls the same listener as a manual pull-down, so a programmatic refresh also
                // resets index and lastPageSize and reloads.
                pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);

    }

    private void data_add(ArrayList<MyOrderBean> datalistview) {
        // Replaces any existing adapter with a new one over the given list.
        wholeadapter = new MyOrderAdapter(getActivity(), datalistview);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    //添加数据
    private void agen_add(ArrayList<MyOrderBean> datalistview) {
        // Needs wholeadapter to exist already, from data_add or a first successful response.
        wholeadapter.add(datalistview);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code triggers a reload from the first page; other results are ignored.
        if (requestCode == 1113) {
            this.data.clear();
            if (wholeadapter != null) {
                wholeadapter.notifyDataSetChanged();
            }
            index = 0;
            personal_home();


            new GetDataTask().execute();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void personal_home() {
        // index goes into endindex, and the getId() text is appended right after it with no
        // separator added here.
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_myorders.ashx?ukey=" + Util.getUid(getActivity()) + "&sta=5&endindex=" + (index) + new Util(getActivity()).getId();
        // A new request queue is created on every call and stopped when its reply or error
        // arrives.
        final RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stops the queue first, so its threads end whether or not the fragment is still
                // attached.
                newRequestQueue.stop();
                // getActivity() is null once the fragment is detached, and returning here skips
                // the toasts and adapter calls that need a context.
                if (getActivity() == null) {
                    return;
                }
                Log.e("已完成====》", response);
                String string = response.toString();
                // Strips tabs and line breaks before parsing; spaces inside string values such as
                // address or contact are kept.
                Pattern pattern = Pattern.compile("\t|\r|\n");
                string = pattern.matcher(string).replaceAll("");
                if (string == null || "".equals(string)) {

                } else {
                    JSONObject jsonObjecttotal = null;
                    try {
                        jsonObjecttotal = new JSONObject(string);
                        int code = jsonObjecttotal.getInt("code");
                        if (code == 1) {
                            JSONObject orderObject;
                            MyOrderBean myOrderBean;
                            Order_Whole_Bean orderWholeBean;
                            JSONArray plist;
                            JSONObject product;
                            JSONArray array = jsonObjecttotal.getJSONArray("result");
                            // An empty result sets this to 0, so the next pull-up only shows the
                            // finished toast.
                            lastPageSize =array.length();
                            for (int i = 0; i < array.length(); i++) {
                                orderObject = array.getJSONObject(i);
                                myOrderBean = new MyOrderBean();
                                myOrderBean.setNumber(orderObject.getString("ordernum"));
                                myOrderBean.setPinnumber(orderObject.optInt("pcount"));
                                myOrderBean.setTotal_mpney(orderObject.optDouble("totalprice"));
                                myOrderBean.setPayopt(orderObject.getString("payopt"));
                                myOrderBean.setSubdtstr(orderObject.getString("subdtstr"));
                                myOrderBean.setPaydtstr(orderObject.getString("paydtstr"));
                                myOrderBean.setSenddtstr(orderObject.getString("senddtstr"));
                                myOrderBean.setStatus(orderObject.getInt("status"));
                                myOrderBean.setComplatedtstr(orderObject.getString("complatedtstr"));
                                myOrderBean.setId(orderObject.getString("orderid"));
                                myOrderBean.setCarriage(orderObject.getDouble("carriage"));
                                myOrderBean.setAddress(orderObject.getString("address"));
                                myOrderBean.setContact(orderObject.getString("contact"));
                                myOrderBean.setTel(orderObject.getString("tel"));
                                plist = orderObject.getJSONArray("plist");
                                for (int j = 0; j < plist.length(); j++) {
                                    product = plist.getJSONObject(j);
                                    orderWholeBean = new Order_Whole_Bean();
                                    orderWholeBean.setTitle(product.getString("demons"));
                                    orderWholeBean.setId(product.getInt("productid"));
                                    orderWholeBean.setImageURl(Util.getUrl(getActivity()) + product.getString("pic"));
                                    // get() returns JSONObject.NULL for a JSON null, and
                                    // NULL.equals(null) is true, so a null price is stored as 0.
                                    Object tfPrice = product.get("tf_price");
                                    if(tfPrice.equals(null)){
                                        orderWholeBean.setPrice(0);
                                    }else{
                                        // A whole-number price arrives as an Integer, so it is read
                                        // as any Number.
                                        orderWholeBean.setPrice(((Number)tfPrice).doubleValue());
                                    }
                                    // The same null check applies here: a JSON null sf_price
                                    // becomes 0.
                                    Object sfPrice = product.get("sf_price");
                                    if(sfPrice.equals(null)){
                                        orderWholeBean.setPricem(0);
                                    }else{
                                        orderWholeBean.setPricem(((Number)sfPrice).doubleValue());
                                    }

                                    orderWholeBean.setNumber(product.getInt("buycount"));
                                    // Called once per product, in the order the products appear in
                                    // plist.
                                    myOrderBean.setPin(orderWholeBean);
                                }
                                // Orders are only appended, so pages build up until a reload
                                // clears data.
                                data.add(myOrderBean);
                            }
                            // The empty view is used only when no order has loaded at all; any
                            // rows remove it again.
                            if (data.size() == 0) {
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            } else {
                                pullToRefreshListView.removeView(tvEmpty);
                            }
                            // The adapter is built once over data; later pages reach it through
                            // notifyDataSetChanged below.
                            if (wholeadapter == null) {
                                wholeadapter = new MyOrderAdapter(getActivity(), data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                        } else {
                            // For any code other than 1, the server's message is shown and
                            // lastPageSize keeps its previous value.
                            Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing required key or malformed JSON stops parsing here; orders
                        // already added stay in data, but notifyDataSetChanged is not reached.
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Starts with a 10 s timeout and allows one retry; with multiplier 1.0, Volley adds 10000
        // × 1.0 to the timeout, so the retry waits up to 20 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }


    /**
     * Only closes the pull-to-refresh indicator; it loads no data itself.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps on the background thread, so the UI stays responsive during the
                // one-second delay.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, where onRefreshComplete has to be called.
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
