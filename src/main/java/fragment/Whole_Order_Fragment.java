/*
 * Shows the user's orders in a pull-to-refresh list, fetching them page by page from the mall API
 * with Volley and turning each JSON order and its product list into beans. onViewCreated creates
 * the shared data list and fires the first request, and onActivityCreated later attaches the pull
 * listeners. Pulling down clears data and requests from endindex 0, while pulling up moves index
 * past the rows already loaded and requests the next page. Each successful response appends to
 * data and notifies the one adapter built over that list. After every pull a one-second
 * GetDataTask closes the refresh indicator, whether or not the network reply has arrived.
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

public class Whole_Order_Fragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private String[] ceshi={"数据测试1","数据测试2","数据测试3","数据测试4","数据测试5","数据测试6","数据测试7","数据测试8","数据测试9","数据测试10","数据测试6","数据测试6"};
    private MyOrderAdapter wholeadapter;
    /**
     * Holds every order loaded so far, across pages; the adapter is built over this list, so it is
     * cleared or appended to in place rather than replaced.
     */
    private ArrayList<MyOrderBean> data;
    private TextView tvEmpty;
    /**
     * Value sent as endindex in the next request: 0 for the first page, then advanced by
     * onPullUpToRefresh.
     */
    private int index=0;
    private int pagecount=10;
    private int number=1;
    /**
     * Row count of the most recent successful page; 0 blocks further pull-up loading until a
     * pull-down resets state.
     */
    private int lastPageSize;
    private Order_Whole_Bean whole;
    private boolean resetPending = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whole_order_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Runs after onViewCreated, so the first request is already in flight when the listeners
         // and layout below are set up.
         intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before personal_home, because the response callback appends straight into
        // this list.
        data=new ArrayList<>();
        personal_home();

    }

    private void intn() {
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        // BOTH enables pull-down (reload from the start) and pull-up (next page).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first empties the visible list at once, so old rows do
                // not linger while the new first page loads.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                index=0;
                lastPageSize=0;
                resetPending = true;
                personal_home();
                // The delayed task only ends the refresh animation; the actual rows arrive later
                // through the Volley callback.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // lastPageSize holds the row count of the last response, so 0 means the previous page
                // came back empty and no further request is made.
                if(lastPageSize>0){
                    // endindex is the 1-based first row (0 counts as row 1), so full pages of 10
                    // give 11, then 21 as the next endindex.
                    index=Math.max(index,number)+lastPageSize;
                    personal_home();
                }else{
                    Toast.makeText(getActivity(),"数据加载完毕",Toast.LENGTH_LONG).show();
                }
                // Runs in both branches so the footer indicator is dismissed even when no new page
                // is requested.
                new GetDataTask().execute();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Multiplying by 0 gives a margin of 0 for any screen width, so the list fills its parent
        // with no side margins.
        int margin = ((metric.widthPixels) * 0 / 360);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);


        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }
    /**
     * Sleeps about one second off the main thread, then on the main thread tells the list its
     * refresh is complete.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Simulates a background job.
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
    public void refresh() {
        {
            data.clear();
            // Calls the same pull-down handler installed in intn, so an outside refresh resets
            // paging and reloads from endindex 0.
            pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For this request code the list is reloaded from the first page; unlike pull-down,
        // lastPageSize is left as it was.
        if (requestCode == 1113) {
            data.clear();
            if (wholeadapter != null) {
                wholeadapter.notifyDataSetChanged();
            }
            index=0;
            personal_home();
            new GetDataTask().execute();
        }
    }

    /**
     * Replaces the adapter with a new one over the given list and attaches it to the list view.
     */
    private void data_add(ArrayList<MyOrderBean> listdata) {
        wholeadapter=new MyOrderAdapter(getActivity(),listdata);
        pullToRefreshListView.setAdapter(wholeadapter);
    }
    /**
     * Passes the given orders to the current adapter's add; wholeadapter must already be set or
     * this throws a NullPointerException.
     */
    private void  agen_add(ArrayList<MyOrderBean> agendata){
        wholeadapter.add(agendata);
    }

    @Override
    public void onClick(View v) {

    }

    //请求订单数据
    private void personal_home(){
        // sta=0 and endindex=index are sent with the user key; index is read when the URL is
        // built, so it must be updated before this method is called.
        final String URL=Util.getUrl(getActivity())+"/api/mall/get_myorders.ashx?ukey="+Util.getUid(getActivity())+"&sta=0&endindex="+index+new Util(getActivity()).getId();
        // A new queue is created per request and stopped in both callbacks, so each call owns its
        // own queue.
        RequestQueue newRequestQueue= Volley.newRequestQueue(getActivity());
        StringRequest stringRequest=new StringRequest(Request.Method.GET,URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                // The fragment may have been detached while the request was pending; without this
                // check the Toast and adapter calls below would get a null context.
                if (getActivity() == null) {
                    return;
                }
                Log.e("全部订单====》",response);
                String string = response.toString();
                // Strips tabs and line breaks from the whole body; spaces inside string values
                // such as address or contact are kept.
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(string);
                string = m.replaceAll("");
                // An empty body is skipped silently, leaving data and lastPageSize unchanged.
                if(string!=null&&!"".equals(string)) {
                    try {
                        JSONObject jsonObjecttotal=new JSONObject(string);
                        // Only code 1 is treated as success; any other code shows the server's
                        // message field as a Toast.
                        if (jsonObjecttotal.getInt("code")==1){
                            JSONArray jsonArray =jsonObjecttotal.getJSONArray("result");
                            // Set before parsing rows, so a page of 10 still counts as 10 even if
                            // parsing fails partway through.
                            lastPageSize=jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MyOrderBean order = new MyOrderBean();
                                // getString, getInt and getDouble throw JSONException on a missing
                                // key, which jumps to the catch: orders already appended stay in
                                // data, but the adapter is not notified.
                                order.setNumber(jsonObject.getString("ordernum"));
                                order.setPinnumber(jsonObject.optInt("pcount"));//拼团人数
                                order.setTotal_mpney(jsonObject.optDouble("totalprice"));
                                order.setPayopt(jsonObject.getString("payopt"));//支付方式
                                order.setSubdtstr(jsonObject.getString("subdtstr"));//时间
                                order.setPaydtstr(jsonObject.getString("paydtstr"));//支付时间
                                order.setSenddtstr(jsonObject.getString("senddtstr"));//配送时间
                                order.setStatus(jsonObject.getInt("status"));
                                order.setComplatedtstr(jsonObject.getString("complatedtstr"));//完成时间
                                order.setId(jsonObject.getString("orderid"));
                                order.setCarriage(jsonObject.getDouble("carriage"));
                                order.setAddress(jsonObject.getString("address"));
                                order.setContact(jsonObject.getString("contact"));
                                order.setTel(jsonObject.getString("tel"));

                                JSONArray plist = jsonObject.getJSONArray("plist");
                                for (int j = 0; j < plist.length(); j++) {
                                    JSONObject product = plist.getJSONObject(j);
                                    Order_Whole_Bean item = new Order_Whole_Bean();
                                        item.setTitle(product.getString("demons"));
                                        item.setId(product.getInt("productid"));
                                        item.setImageURl(Util.getUrl(getActivity()) + product.getString("pic"));
                                        Object tfPrice = product.get("tf_price");
                                        // With org.json a JSON null comes back as JSONObject.NULL,
                                        // whose equals(null) is true, so a null price becomes
                                        // 0.00; any number is converted with doubleValue.
                                        if (tfPrice.equals(null)) {
                                            item.setPrice(0.00);
                                        } else {
                                            item.setPrice(((Number) tfPrice).doubleValue());
                                        }
                                        Object sfPrice = product.get("sf_price");
                                        if (sfPrice.equals(null)) {
                                            item.setPricem(0.00);
                                        } else {
                                            item.setPricem(((Number) sfPrice).doubleValue());
                                        }
                                        item.setNumber(product.getInt("buycount"));
                                        // Each product of the order's plist is handed to the order
                                        // through setPin, one call per product.
                                        order.setPin(item);

                                }
                                // Orders are appended, so a pull-up page adds below the rows
                                // already shown.
                                data.add(order);
                            }
                            // The empty view is set only when no order is loaded at all, for
                            // example when the first page returns an empty result.
                            if (data.size()==0){
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            }else{
                                pullToRefreshListView.removeView(tvEmpty);
                            }

                            // The adapter is created lazily on the first successful page; later
                            // pages only need notifyDataSetChanged because they change the same
                            // data list.
                            if (wholeadapter==null){
                                wholeadapter=new MyOrderAdapter(getActivity(),data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                        } else{
                            Toast.makeText(getActivity(),jsonObjecttotal.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, so the user sees no message and the list
                        // keeps whatever was added before the failure.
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
                // Network or timeout failures are shown as the VolleyError text; paging state is
                // not changed.
                Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_SHORT).show();
            }

        });
        // Each attempt times out after 10000 ms, with one retry and a backoff multiplier of 1.0,
        // so the retry also waits 10000 ms.
        RetryPolicy retryPolicy=new DefaultRetryPolicy(10000,1,1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }
}
