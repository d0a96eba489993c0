/*
 * Loads the product category list once, when the activity is created, and shows it in a plain
 * ListView under a fixed title. personal_home sends one GET request and turns each result entry
 * into a Home_ScenebaiFragmentBean appended to data. It then sets a new adapter over that list,
 * plus a click listener that opens ClassificationActivity with the chosen category's id in the
 * "homeid" extra. Apart from a toast for a non-1 code, failures end without any message.
 */
package fragment;

import adapter.Home_ScenebaiFragmentAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Home_ScenebaiFragmentBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.ClassificationActivity;
import com.example.jack.jxshequ.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class Home_ScenebaiFragment extends Fragment {

    private ListView home_pagecalssification;
    private TextView title;
    private ArrayList<Home_ScenebaiFragmentBean> data;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  v =inflater.inflate(R.layout.home_pageclassification,container, false);
        home_pagecalssification = (ListView) v.findViewById(R.id.home_pagecalssification);
        title = (TextView) v.findViewById(R.id.title);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created right before the request, so each activity creation starts from an empty list
        // rather than adding to old categories.
        data = new ArrayList<Home_ScenebaiFragmentBean>();
        intn();
    }

    private void intn(){
        title.setText("商品分类");
        personal_home();
    }

    private void personal_home() {
        // GET URL with the user key, followed directly by the string from Util.getId, built here
        // with the application context.
        String URL = Util.getUrl(getActivity()) + "/api/mall/get_Category.ashx?ukey=" + Util.getUid(getActivity())+new Util(getActivity().getApplicationContext()).getId();
        RequestQueue newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue serves only this request, so it is stopped at once. A detached
                // fragment returns before touching views.
                newRequestQueue.stop();
                if (getActivity() == null) {
                    return;
                }
                Home_ScenebaiFragmentBean homebean;
                String string=response.toString();
                // Tabs and line breaks are removed before parsing; spaces inside category titles
                // stay.
                Pattern p = Pattern.compile("\t|\r|\n");
                string=p.matcher(string).replaceAll("");
                if (string == null || "".equals(string)) {
                } else {
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(string);
                        int code = jsonObjecttotal.getInt("code");

                        // Logs the raw code for every parsed response, whether it signals success
                        // or not.
                        Log.e("返回是否成功",""+code);
                        if (code == 1) {
                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                homebean = new Home_ScenebaiFragmentBean();
                                homebean.setName(jsonObject.getString("title"));
                                homebean.setId(jsonObject.getInt("id"));
                                homebean.setBitmapurl(jsonObject.getString("pic"));
                                data.add(homebean);
                            }

                            // Adapter and click listener are set only after a successful response,
                            // so rows become clickable only once they are loaded. The listener
                            // indexes data by position, which matches the adapter's rows because
                            // both use the same list and the ListView has no header rows.
                            Home_ScenebaiFragmentAdapter homeadapter = new Home_ScenebaiFragmentAdapter(getActivity(), data);
                            home_pagecalssification.setAdapter(homeadapter);
                            home_pagecalssification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), ClassificationActivity.class);
                                    // The category id from the response becomes the homeid extra
                                    // that ClassificationActivity receives.
                                    intent.putExtra("homeid",data.get(position).getId());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // The server's message is shown, and the list keeps no adapter.
                            Toast.makeText(getActivity(),jsonObjecttotal.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing key ends parsing. Categories already added stay in data, but
                        // no adapter or listener is set.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only stop the queue. The list stays empty and no message is
                // shown.
                newRequestQueue.stop();
            }
        });
        // 10-second initial timeout with one retry that waits 20 seconds, because Volley grows the
        // timeout by the multiplier.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);

        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }


}
