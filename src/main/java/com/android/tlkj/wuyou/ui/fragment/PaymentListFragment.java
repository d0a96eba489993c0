/*
 * Loads and lists owner fee records for the typeid given in the fragment arguments.
 * onActivityCreated binds the list, adds a header row, and loads once with an empty date;
 * fillDataFromNet is public, so it can be called again with a date to reload. Each reply is parsed
 * by Gson into OwnerFeeResult and shown through PaymentListAdapter, which fills three of the four
 * TextViews in item_payment.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class PaymentListFragment extends BaseFragment {

    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) getView().findViewById(R.id.list_view);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.view_payment_header, null);
        // The header is added before any adapter is set, as ListView requires on older platform
        // versions; it stays above the fee rows.
        mListView.addHeaderView(headerView);
        // An empty date is passed for the first load; how the server reads it is up to the
        // endpoint.
        fillDataFromNet("");
    }

    public void fillDataFromNet(String date) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("startindex", "0");
        params.put("endindex", "100");
        // typeid must be in the arguments, or a null value is put into the request.
        params.put("typeid",getArguments().getString("typeid"));
        params.put("date", date);
        AsyncHttpHelper.post("api/get_ownerfee.ashx",params,new ProgressResponseHandler(getActivity(),"正在请求..") {
        @Override
            public void onResponseString(String responseString) {
                Log.d("PaymentListFragment", "result=" + responseString);
                // A null parse result does nothing. A reply that fails isValid() shows its
                // message, and an empty list returns without replacing the current adapter.
                OwnerFee.OwnerFeeResult result = GsonUtils.fromJson(responseString, OwnerFee.OwnerFeeResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        Toast.makeText(PaymentListFragment.this.getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.list == null || result.list.size() == 0) {
                        return;
                    }
                    Log.d("PaymentListFragment", "result.size=" + result.list.size());
                    PaymentListAdapter adapter = new PaymentListAdapter(PaymentListFragment.this.getActivity(), result.list);
                    mListView.setAdapter(adapter);
                }
            }
        });
    }

    private class PaymentListAdapter extends BaseListAdapter {

        public PaymentListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are cached in a Holder on the row tag, so findViewById runs only when a row is
            // first inflated.
            Holder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_payment, null);
                holder = new Holder();
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            OwnerFee data = (OwnerFee) getItem(position);
            // Title goes to detail, Fee to money and logDt_STR to date. The status view is never
            // set, so it keeps whatever item_payment gives it.
            holder.detail.setText(data.Title);
            holder.money.setText(String.valueOf(data.Fee));
            holder.date.setText(data.logDt_STR);
            return convertView;
        }
    }

    private class Holder {
        TextView status;
        TextView detail;
        TextView money;
        TextView date;
    }


    /**
     * Gson row model: the JSON key "result" fills OwnerFeeResult.list, and Title, Fee and
     * logDt_STR are matched by their exact field names.
     */
    private class OwnerFee {

        public class OwnerFeeResult extends BaseModel {
            @SerializedName("result")
            public List<OwnerFee> list;
        }
        public String Title;
        public String Fee;
        public String logDt_STR;
    }
}
