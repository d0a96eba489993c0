/*
 * Shows a shopping cart in a pull-to-refresh list, loading it from the get_cartList endpoint with
 * Volley and turning each result entry into an Order_Whole_Bean. personal_home and ispersonal_home
 * share data_ordere and the adapter in shopping. The first builds a new adapter on a first load
 * and hands later results to it; the second always reloads from index 0 and rebuilds the adapter
 * with nothing selected. The static isagen flag picks the loader: intn calls personal_home only
 * when it is false, and onResume calls ispersonal_home only when it is true. The select button and
 * an adapter callback both write isxuanze, and checkout sends the adapter's selection to
 * PriceActivity_two.
 */
package fragment;

import adapter.Home_ShoppingCar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Order_Whole_Bean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.PriceActivity_two;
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

/**
 * 购物车
 */

public class Home_Shopping extends Fragment implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private Home_ShoppingCar shopping;
    /**
     * Backing list for the adapters, created in onActivityCreated. Both loaders append to it, and
     * data_add, onClick and ispersonal_home pass this same list to each new Home_ShoppingCar.
     */
    private ArrayList<Order_Whole_Bean> data_ordere;
    private TextView per_text;
    private TextView shopping_select;
    private TextView home_shopping_total;
    /**
     * Sent as endindex in the cart request. It is 0 for a first or refreshed load, and
     * personal_home sets it to 1 only after it builds the adapter on a first load.
     */
    private int index = 0;
    /**
     * Static, so one value is shared by every instance of this fragment and can be set from
     * outside it. When true, onResume reloads through ispersonal_home and intn skips
     * personal_home. ispersonal_home sets it back to false once its response is handled.
     */
    public static boolean isagen = false;
    /**
     * Item count of the most recent result array; zero makes personal_home return before touching
     * the list.
     */
    private int lastPageSize = 0;
    private int number = 1;
    /**
     * Chooses how personal_home applies results: true builds a new adapter and updates the
     * empty-cart views, false appends through agen_add. It stays true after an empty first
     * response, because the return comes before it is cleared.
     */
    private boolean isFirstLoad = true;
    private TextView title;
    /**
     * Callback handed to each Home_ShoppingCar; it only copies the all-selected state the adapter
     * reports into isxuanze.
     */
    private Home_ShoppingCar.OnSelectAll onSelectAll;
    /**
     * Select-all state, written by the select button and by onSelectAll, and reset on refresh;
     * every new adapter receives it.
     */
    private boolean isxuanze = false;
    private boolean isnmber = true;

    private TextView home_shopll_tv;
    private View home_View;
    private RelativeLayout home_relat;

    /**
     * Looks up every view this fragment touches; it must run before onActivityCreated, which uses
     * them right away.
     */
    private void bindFind(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.item_listview);
        home_shopping_total = (TextView) view.findViewById(R.id.home_shopping_total);
        shopping_select = (TextView) view.findViewById(R.id.shopping_select);
        per_text = (TextView) view.findViewById(R.id.per_text);
        title = (TextView) view.findViewById(R.id.title);
        shopping_settlement = (TextView) view.findViewById(R.id.shopping_settlement);
        home_View=view.findViewById(R.id.home_View);
        home_relat= (RelativeLayout) view.findViewById(R.id.home_relat);
        home_shopll_tv= (TextView) view.findViewById(R.id.home_shopll_tv);
    }

    private TextView shopping_settlement;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.home_pageshopping, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before any adapter exists, since every Home_ShoppingCar created here receives this
        // callback.
        onSelectAll = new Home_ShoppingCar.OnSelectAll() {
            @Override
            public void oSAll(boolean allSelected) {
                isxuanze = allSelected;
            }
        };

        bindFind(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        shopping_select.setOnClickListener(this);
        // The list must exist before intn, because the refresh and item-click listeners set there,
        // and both loaders, read and fill it.
        data_ordere = new ArrayList<Order_Whole_Bean>();
        intn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onActivityCreated. If isagen is already true
        // then, intn skipped personal_home and this call does the first load. The resets return
        // paging and selection to their start values before the reload.
        if (isagen) {
            index = 0;
            isxuanze = false;
            lastPageSize = 0;
            number = 1;
            ispersonal_home();
        }

    }

    private void intn() {
        title.setText("购物车");
        shopping_settlement.setOnClickListener(this);

        // Sets the select icon to match isxuanze, which is false on a fresh fragment.
        if (isxuanze) {
            shopping_select.setBackgroundResource(R.mipmap.shoppingchioce);
        } else {
            shopping_select.setBackgroundResource(R.mipmap.shoppingcancel);
        }


        if (!isagen) {
            personal_home();
        }
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新方法，这里是上下都有
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: clearing the list and setting isFirstLoad makes
                // personal_home build a new adapter from endindex 0 instead of appending.
                data_ordere.clear();
                index = 0;
                lastPageSize = 0;
                isFirstLoad = true;
                isxuanze = false;
                personal_home();
                // The toast and the one-second GetDataTask start as soon as the request is queued;
                // neither waits for the response.
                Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up also clears the list and restarts at index 0 but leaves isFirstLoad
                // unchanged, so after a first load the response goes through agen_add rather than
                // a new adapter.
                data_ordere.clear();
                if (shopping != null) {
                    shopping.notifyDataSetChanged();
                }
                index = 0;
                personal_home();
                Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
        //动态设置pullToRefreshListView
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Scales a 15-unit side gap on a 360-unit-wide screen to the real width, multiplying
        // before the integer division. A 1080 px screen gives 15 × 1080 / 360 = 45 px; a 1000 px
        // screen gives 15000 / 360 = 41 px.
        int margin = 15 * metric.widthPixels / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        linearParams.setMargins(margin, 0, margin, 0);
        pullToRefreshListView.setLayoutParams(linearParams);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the first cart row reports position 1 and reads data_ordere.get(0). The
                // id is turned into a String for its extra; the other fields keep their own types.
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                //-1因为刷新控件会给第一个加载值
                intent.putExtra("titile", data_ordere.get(position - 1).getTitle());
                intent.putExtra("id", data_ordere.get(position - 1).getId() + "");
                intent.putExtra("subtiele", data_ordere.get(position - 1).getSubtitle());
                intent.putExtra("price", data_ordere.get(position - 1).getPrice());
                intent.putExtra("pricem", data_ordere.get(position - 1).getPricem());
                intent.putExtra("number", data_ordere.get(position - 1).getNumber());
                intent.putExtra("setImageURl", data_ordere.get(position - 1).getImageURl());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Replaces the adapter with a new Home_ShoppingCar over the given list and the current
     * isxuanze, then calls its ischoice before refreshing the list.
     */
    private void data_add(ArrayList<Order_Whole_Bean> listdata) {
        Log.e("data_ordere", "000000000");

        shopping = new Home_ShoppingCar(getActivity(), listdata, isxuanze, per_text, home_shopping_total, shopping_select, onSelectAll);
        pullToRefreshListView.setAdapter(shopping);
        shopping.ischoice();
        shopping.notifyDataSetChanged();


    }
    /**
     * Reuses the existing adapter, so shopping must already be set; personal_home sets it only
     * through data_add on an earlier first load.
     */
    private void agen_add(ArrayList<Order_Whole_Bean> agendata) {

        shopping.add(agendata);
        shopping.notifyDataSetChanged();


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            //判断是否选择
            case R.id.shopping_select:
                // Flips isxuanze and its icon, then rebuilds the adapter over the same data_ordere
                // so the new flag reaches it through the constructor.
                if (isxuanze) {
                    shopping_select.setBackgroundResource(R.mipmap.shoppingcancel);
                    isxuanze = false;
                } else {
                    shopping_select.setBackgroundResource(R.mipmap.shoppingchioce);
                    isxuanze = true;
                }

                shopping = new Home_ShoppingCar(getActivity(), data_ordere, isxuanze, per_text, home_shopping_total, shopping_select, onSelectAll);
                pullToRefreshListView.setAdapter(shopping);
                shopping.ischoice();
                break;
            case R.id.shopping_settlement:
                // Checkout needs a network connection and an adapter whose shoppNum is not zero.
                // shopping stays null until a load or a select tap creates one.
                if (!Util.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    if (shopping == null || shopping.shoppNum == 0) {
                        Toast.makeText(getActivity(), "亲，您还没选择要结算的商品...", Toast.LENGTH_SHORT).show();

                    } else {

                        Settlement();
                    }
                }
                break;


        }


    }

    //跳转结算
    private void Settlement() {
        // Passes the adapter's addlist, perice and shoppNum straight through as extras, so
        // PriceActivity_two gets what the adapter holds at the moment of the tap.
        Intent intent = new Intent();
        intent.setClass(getActivity(), PriceActivity_two.class);

        //选中的商品
        intent.putExtra("data",  shopping.addlist);

        //得到全部总价格
        intent.putExtra("perice", shopping.perice);
        //得到商品数量
        intent.putExtra("shoppNum", shopping.shoppNum);
        startActivity(intent);

    }

    /**
     * Gives the refresh spinner a fixed one-second run. The background thread only sleeps, and
     * onPostExecute, on the main thread, ends the refresh whether or not the cart request has
     * finished.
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

    //加载更多
    public void personal_home() {
        // Each call builds its own request queue for one GET. Both callbacks stop that queue, so
        // its threads end after the single response or failure.
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_cartList.ashx?ukey=" + Util.getUid(getActivity()) + "&endindex=" + index;
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching views and getActivity with no host.
                if (getActivity() == null) {
                    return;
                }
                String body = response.toString();
                // The pattern strips tabs and line breaks from the body before parsing; spaces
                // inside JSON string values stay. A body of only line breaks becomes empty and is
                // skipped.
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(body);
                body = m.replaceAll("");


                if (body != null && !"".equals(body)) {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(body);
                        // getInt, getJSONArray and the other get calls throw JSONException on a
                        // missing or mistyped field, which the catch below only logs.
                        int code = jsonObjecttotal.getInt("code");
                        if (code == 1) {
                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            lastPageSize = jsonArray.length();
                            Log.e("data_ordere", "2000000000");
                            // Only a first load switches between the empty-cart text and the list
                            // with the home_View and home_relat views; later pages leave
                            // visibility alone.
                            if(isFirstLoad){
                                if (jsonArray.length() == 0) {
                                    Log.e("data_ordere", "0000");
                                    home_shopll_tv.setVisibility(View.VISIBLE);
                                    pullToRefreshListView.setVisibility(View.GONE);
                                    home_View.setVisibility(View.GONE);
                                    home_relat.setVisibility(View.GONE);
                                } else {
                                    home_shopll_tv.setVisibility(View.GONE);
                                    pullToRefreshListView.setVisibility(View.VISIBLE);
                                    home_View.setVisibility(View.VISIBLE);
                                    home_relat.setVisibility(View.VISIBLE);
                                }
                            }

                            // An empty page changes nothing in the list; on a first load it also
                            // leaves isFirstLoad true and index at 0.
                            if (lastPageSize == 0) {
                                return;
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {


                                    // Each entry holds cart fields (CartId, ProductId, Num,
                                    // totalPrice, expired) at its top level and product fields
                                    // inside its good object.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONObject good=jsonObject.getJSONObject("good");



                                    Order_Whole_Bean home_shopping_bean = new Order_Whole_Bean();
                                    home_shopping_bean.setTitle(good.getString("Title"));
                                    home_shopping_bean.setSubtitle(good.getString("Rmarks"));
                                    home_shopping_bean.setPrice(good.getDouble("Price"));
                                    home_shopping_bean.setPricem(good.getDouble("PriceM"));
                                    home_shopping_bean.setImageURl(good.getString("Img"));
                                    home_shopping_bean.setId(good.getInt("Id"));
                                    home_shopping_bean.setNumber(good.getInt("Number"));

                                    // optDouble yields NaN when carriage is absent, while the get
                                    // calls around it throw instead.
                                    home_shopping_bean.setCarriage(good.optDouble("carriage"));
                                    home_shopping_bean.setProceJ(good.getString("ProceJ"));
                                    home_shopping_bean.setCartId(jsonObject.getString("CartId"));
                                    home_shopping_bean.setProductId(jsonObject.getInt("ProductId"));
                                    home_shopping_bean.setNum(jsonObject.getInt("Num"));
                                    home_shopping_bean.setTotalPrice(jsonObject.getDouble("totalPrice"));
                                    home_shopping_bean.setExpired(jsonObject.getBoolean("expired"));
                                    home_shopping_bean.setcUrl(good.getString("cUrl"));
                                    home_shopping_bean.setProCode(good.getString("ProCode"));
                                    home_shopping_bean.setCate(good.getInt("Cate"));
                                    home_shopping_bean.setOnSelling(good.getBoolean("OnSelling"));


                                    // If a later entry fails to parse, the beans added before it
                                    // stay in data_ordere and the adapter steps below are skipped.
                                    data_ordere.add(home_shopping_bean);

                                }

                                // A first load builds the adapter and moves endindex to 1 for
                                // later requests; later loads hand the whole data_ordere to the
                                // existing adapter.
                                if (isFirstLoad) {
                                    data_add(data_ordere);
                                    index = 1;
                                    isFirstLoad = false;

                                } else {
                                    Log.e("data_ordere", "000000");
                                    if (lastPageSize > 0) {
                                        Log.e("data_ordere", "0000000");
                                        agen_add(data_ordere);
                                    }


                                }
                            }

                        } else {
                            // Any code other than 1 shows the server's message text; a missing
                            // message throws and is only logged.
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
                newRequestQueue.stop();
            }
        });
        // 设置超时和重新尝试
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
                1,
                1.0f);
        // Volley waits 10000 ms for the first try and allows one retry. With multiplier 1.0 the
        // timeout grows by its own size, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);

    }


    //加载
    public void ispersonal_home() {
        // Always reloads from endindex 0, whatever index held before.
        index = 0;
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_cartList.ashx?ukey=" + Util.getUid(getActivity()) + "&endindex=" + index;
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                String body = response.toString();
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(body);
                body = m.replaceAll("");


                if (body != null && !"".equals(body)) {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(body);
                        int code = jsonObjecttotal.getInt("code");
                        if (code == 1) {
                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            lastPageSize = jsonArray.length();

                            // data_ordere is cleared only when the new page has items. An empty
                            // response keeps the old beans in the list while the empty-cart text
                            // is shown.
                            if(lastPageSize>0){
                           data_ordere.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {


                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                JSONObject good=jsonObject.getJSONObject("good");

                                Order_Whole_Bean home_shopping_bean = new Order_Whole_Bean();
                                home_shopping_bean.setTitle(good.getString("Title"));
                                home_shopping_bean.setSubtitle(good.getString("Rmarks"));
                                home_shopping_bean.setPrice(good.getDouble("Price"));
                                home_shopping_bean.setPricem(good.getDouble("PriceM"));
                                home_shopping_bean.setImageURl(good.getString("Img"));
                                home_shopping_bean.setId(good.getInt("Id"));
                                home_shopping_bean.setNumber(good.getInt("Number"));

                                home_shopping_bean.setCarriage(good.optDouble("carriage"));
                                home_shopping_bean.setProceJ(good.getString("ProceJ"));
                                home_shopping_bean.setCartId(jsonObject.getString("CartId"));
                                home_shopping_bean.setProductId(jsonObject.getInt("ProductId"));
                                home_shopping_bean.setNum(jsonObject.getInt("Num"));
                                home_shopping_bean.setTotalPrice(jsonObject.getDouble("totalPrice"));
                                home_shopping_bean.setExpired(jsonObject.getBoolean("expired"));
                                home_shopping_bean.setcUrl(good.getString("cUrl"));
                                home_shopping_bean.setProCode(good.getString("ProCode"));
                                home_shopping_bean.setCate(good.getInt("Cate"));
                                home_shopping_bean.setOnSelling(good.getBoolean("OnSelling"));


                                data_ordere.add(home_shopping_bean);

                            }


                            // Unlike personal_home, this loader updates visibility on every
                            // successful response, not only on a first load.
                            if (jsonArray.length() == 0) {
                                Log.e("data_ordere", "000");
                                home_shopll_tv.setVisibility(View.VISIBLE);
                                pullToRefreshListView.setVisibility(View.GONE);
                                home_View.setVisibility(View.GONE);
                                home_relat.setVisibility(View.GONE);
                            } else {
                                home_shopll_tv.setVisibility(View.GONE);
                                pullToRefreshListView.setVisibility(View.VISIBLE);
                                home_View.setVisibility(View.VISIBLE);
                                home_relat.setVisibility(View.VISIBLE);
                            }
                                // The new adapter always starts with nothing selected, and the
                                // icon is reset to match. Setting isFirstLoad to false makes later
                                // pull-up responses append through agen_add, and clearing isagen
                                // stops onResume from reloading again. index stays 0.
                                shopping = new Home_ShoppingCar(getActivity(), data_ordere, false, per_text, home_shopping_total, shopping_select, onSelectAll);
                                pullToRefreshListView.setAdapter(shopping);
                                isFirstLoad = false;
                                isagen = false;
                                shopping_select.setBackgroundResource(R.mipmap.shoppingcancel);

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
                newRequestQueue.stop();
            }
        });
        // 设置超时和重新尝试
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
                1,
                1.0f);
        // Same 10000 ms timeout and single retry as in personal_home.
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);

    }

}
