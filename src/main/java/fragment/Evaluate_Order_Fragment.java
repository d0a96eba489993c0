/*
 * Shows the user's orders fetched with sta=4 in a pull-to-refresh list, loaded page by page from
 * the mall API. onViewCreated creates the shared data list and sends the first request.
 * onActivityCreated then installs the pull listeners, which move the index offset and call
 * personal_home again. personal_home parses each response into MyOrderBean objects with their
 * Order_Whole_Bean products, appends them to data, and creates the single MyOrderAdapter on the
 * first success. lastPageSize, written by each successful response, decides whether a pull-up
 * sends another request. Every pull also starts GetDataTask, which ends the refresh animation.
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

public class Evaluate_Order_Fragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private ArrayList<MyOrderBean> data;
    private MyOrderAdapter wholeadapter;
    private TextView tvEmpty;
    private Order_Whole_Bean whole;
    private int lastPageSize;
    /**
     * Offset sent as endindex. Pull-down and the 1113 result reset it to 0, and only pull-up
     * advances it.
     */
    private int index = 0;
    private int pagecount = 10;
    /**
     * Floor used by pull-up, so the second page starts at 1 plus the page size even though the
     * first request sent 0.
     */
    private int number = 1;
    private boolean resetPending = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the list is looked up here. Its listeners and layout params are set later in intn,
        // once the activity exists.
        View view = inflater.inflate(R.layout.whole_order_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化组件
        intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so data exists before intn installs the
        // refresh listeners. The first request is sent here, and its response, delivered later on
        // the main thread, creates the adapter.
        data = new ArrayList<>();
        personal_home();
    }

    private void intn() {
        // Built once and used as the list's empty view when a response leaves data with no orders.
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which requests the
        // next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the shared list and notifying the adapter right away empties the screen
                // before the reload arrives. Resetting lastPageSize to 0 means a pull-up before the
                // reload arrives will not request another page.
                data.clear();
                if(wholeadapter!=null){
                    wholeadapter.notifyDataSetChanged();
                }
                index = 0;
                lastPageSize=0;
                resetPending = true;
                personal_home();
                // GetDataTask closes the pull indicator after about one second, whether or not the
                // request has completed.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // lastPageSize holds how many orders the last response returned. When it is 0, there
                // is nothing further to page and no request is sent.
                if (lastPageSize > 0) {
                    // endindex is the 1-based first row (0 counts as row 1), so the next page
                    // starts right after the last one: 0, then 11, then 21 for 10-item pages.
                    index = Math.max(index, number) + lastPageSize;
                    personal_home();
                } else {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }

                // Runs even when no request was sent, so the pull-up indicator still closes after
                // the end-of-data toast.
                new GetDataTask().execute();

            }
        });


        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int margin;
        // The factor 0 makes margin always 0, so both side margins are zero whatever the screen
        // width.
        margin = (metric.widthPixels * 0) / 360;
        // Replaces the list's layout params so it fills its parent, using the side margins
        // computed above.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);// 4个参数按顺序分别是左上右下
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }

           
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void refresh() {
        data.clear();
        // Reuses the pull-down path through the listener installed in intn, so intn must have run
        // first. The clear here is repeated inside that path.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }

    /**
     * Sleeps one second off the main thread, then on the main thread ends the list's refreshing
     * state. It carries no data and does not wait for the network request.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 1113 triggers a reload from offset 0. lastPageSize is left as it was.
        if (requestCode == 1113) {
            data.clear();
            if(wholeadapter!=null) {
                wholeadapter.notifyDataSetChanged();
            }
            index = 0;
            personal_home();
            new GetDataTask().execute();
        }
    }


    private void personal_home() {
        // GET URL carrying the user key, sta=4 and the current index as endindex, with the string
        // from Util.getId appended directly after the index value.
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_myorders.ashx?ukey=" + Util.getUid(getActivity()) + "&sta=4&endindex=" +index+new Util(getActivity()).getId();
        // Each call creates its own request queue, which both callbacks stop once their single
        // request finishes.
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                // Returns when the fragment is detached, because everything below needs the
                // activity for URLs, the adapter and toasts.
                if (getActivity() == null) {
                    return;
                }
                Log.e("待评价====》",response);
                String string=response.toString();
                // Tabs and line breaks are removed; spaces inside JSON string values such as
                // address or contact stay. An empty body is then silently ignored.
                Pattern p = Pattern.compile("\t|\r|\n");
                string=p.matcher(string).replaceAll("");
                if (string == null || "".equals(string)) {
                } else {
                    JSONObject jsonObjecttotal = null;
                    try {
                        jsonObjecttotal = new JSONObject(string);
                        // Any code other than 1 shows the server's message as a toast and leaves
                        // data and lastPageSize unchanged. If message is missing, getString throws
                        // and the catch below handles it.
                        int code = jsonObjecttotal.getInt("code");
                        if (code == 1) {
                            MyOrderBean bean;
                            JSONObject jsonObject;
                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            // Set before the items are parsed. A 10-item page lets the next
                            // pull-up move index forward by 10, and an empty page stops further
                            // paging.
                            lastPageSize = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                bean = new MyOrderBean();
                                // getString, getInt and getDouble throw JSONException when a key
                                // is missing. Parsing then stops: orders added so far stay in
                                // data, the adapter is not notified, and lastPageSize keeps the
                                // full array length.
                                bean.setNumber(jsonObject.getString("ordernum"));
                                // optInt gives 0 when pcount is absent, and optDouble gives NaN
                                // when totalprice is absent, so neither key aborts parsing.
                                bean.setPinnumber(jsonObject.optInt("pcount"));
                                bean.setTotal_mpney(jsonObject.optDouble("totalprice"));
                                bean.setPayopt(jsonObject.getString("payopt"));
                                bean.setSubdtstr(jsonObject.getString("subdtstr"));
                                bean.setPaydtstr(jsonObject.getString("paydtstr"));
                                bean.setSenddtstr(jsonObject.getString("senddtstr"));
                                bean.setStatus(jsonObject.getInt("status"));
                                bean.setComplatedtstr(jsonObject.getString("complatedtstr"));
                                bean.setId(jsonObject.getString("orderid"));
                                bean.setCarriage(jsonObject.getDouble("carriage"));
                                bean.setAddress(jsonObject.getString("address"));
                                bean.setContact(jsonObject.getString("contact"));
                                bean.setTel(jsonObject.getString("tel"));
                                JSONArray plist = jsonObject.getJSONArray("plist");
                                for (int j = 0; j < plist.length(); j++) {
                                    JSONObject product = plist.getJSONObject(j);
                                    Order_Whole_Bean whole = new Order_Whole_Bean();
                                    whole.setTitle(product.getString("demons"));
                                    whole.setId(product.getInt("productid"));
                                    // pic is joined to the same base URL used for API requests.
                                    whole.setImageURl(Util.getUrl(getActivity()) + product.getString("pic"));
                                    Object tfPrice = product.get("tf_price");
                                    // In org.json, JSONObject.NULL.equals(null) is true, so a JSON
                                    // null price becomes 0.00. Any other value is read as a number,
                                    // whole (Integer) or not (Double).
                                    if (tfPrice.equals(null)) {
                                        whole.setPrice(0.00);
                                    } else {
                                        whole.setPrice(((Number) tfPrice).doubleValue());
                                    }
                                    Object sfPrice= product.get("sf_price");
                                    if (sfPrice.equals(null)) {
                                        whole.setPricem(0.00);
                                    } else {
                                        whole.setPricem(((Number) sfPrice).doubleValue());
                                    }

                                    whole.setNumber(product.getInt("buycount"));
                                    bean.setPin(whole);
                                }
                                data.add(bean);

                            }
                            // data holds every page loaded since the last reset, so the empty view
                            // appears only when a reload itself returns no orders.
                            if (data.size() == 0) {
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            } else {
                                pullToRefreshListView.removeView(tvEmpty);
                            }
                            // The adapter is built once around the shared data list. Later pages
                            // and clears therefore only need notifyDataSetChanged, not a new
                            // adapter.
                            if(wholeadapter==null) {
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
                // On failure, data and lastPageSize are unchanged. The error text is shown only
                // while the fragment is attached.
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_SHORT).show();
            }
        });
        // 10-second initial timeout with one retry. Volley grows the timeout by the multiplier, so
        // the retry waits 20 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);

        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }
}
