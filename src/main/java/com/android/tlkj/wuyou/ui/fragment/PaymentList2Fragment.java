/*
 * Shows a list of fee records handed over in the fragment arguments. setAdapter turns each Pay in
 * the serialized "pay" list into an OwnerFee row with a title, an amount and one or two detail
 * lines, chosen by the fee type. fillDataFromNet can instead load rows from the owner-fee endpoint
 * and replace the adapter. Both paths end in PaymentListAdapter, which maps the four OwnerFee
 * strings onto the four TextViews of item_payment.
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
import com.android.tlkj.wuyou.data.model.Pay;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PaymentList2Fragment extends BaseFragment {

    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) getView().findViewById(R.id.list_view);
        // The arguments must hold a List<Pay> under "pay"; setAdapter reads its size with no null
        // check.
        List<Pay> pays= (List<Pay>) getArguments().getSerializable("pay");
        setAdapter(pays);
    }
    private void setAdapter(List<Pay> pays){
        List<OwnerFee> fees=new ArrayList<>();
        for (int i=0;i<pays.size();i++){
            PaymentList2Fragment.OwnerFee fee=new PaymentList2Fragment.OwnerFee();
            fee.Title= pays.get(i).Title;
            fee.Fee = String.valueOf(pays.get(i).Money);
            // Types are matched by substring in order, and the first match wins. The water and
            // electricity branches differ only in label text. "Other fee" rows take their text
            // from Mark1 and leave the second line null, and every other type falls back to the
            // electricity layout.
            if(pays.get(i).TypeName.contains("水费")){
                // For example, Opt1 "120" and Opt2 "150" give the first line "起止方数:120 一" and the
                // second line "150", showing start and end readings.
                fee.logDt_STR="起止方数:"+pays.get(i).Opt1+" 一";
                fee.logDt_STR2=pays.get(i).Opt2;
            }else if(pays.get(i).TypeName.contains("电费")){
                fee.logDt_STR="起止数:"+pays.get(i).Opt1+" 一";
                fee.logDt_STR2=pays.get(i).Opt2;
            }else if(pays.get(i).TypeName.contains("其它费")){
                fee.logDt_STR=pays.get(i).Mark1;
            }else{
                fee.logDt_STR="起止数:"+pays.get(i).Opt1+" 一";
                fee.logDt_STR2=pays.get(i).Opt2;
            }
            fees.add(fee);
        }
        PaymentListAdapter adapter = new PaymentListAdapter(getActivity(), fees);
        mListView.setAdapter(adapter);
    }

    /**
     * Requests rows 0 to 100 for the typeid in the arguments and the given date. A null parse
     * result is ignored, and an empty list returns early, leaving the current adapter in place.
     */
    public void fillDataFromNet(String date) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("startindex", "0");
        params.put("endindex", "100");
        params.put("typeid", getArguments().getString("typeid"));
        params.put("date", date);
        AsyncHttpHelper.post("api/get_ownerfee.ashx", params, new ProgressResponseHandler(getActivity(), "正在请求..") {
            @Override
            public void onResponseString(String responseString) {
                Log.d("PaymentListFragment", "result=" + responseString);
                // isValid() comes from BaseModel; when it reports false, the server message is
                // shown and the list is not touched.
                OwnerFee.OwnerFeeResult result = GsonUtils.fromJson(responseString, OwnerFee.OwnerFeeResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        Toast.makeText(PaymentList2Fragment.this.getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.list == null || result.list.size() == 0) {
                        return;
                    }
                    Log.d("PaymentListFragment", "result.size=" + result.list.size());
                    PaymentListAdapter adapter = new PaymentListAdapter(PaymentList2Fragment.this.getActivity(), result.list);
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
            // Rows are inflated once and their views cached in a Holder on the tag; recycled rows
            // reuse the cached views.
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
            // The mapping is Title to status, Fee to date, first detail line to detail, and second
            // detail line to money, regardless of what the view ids suggest.
            holder.status.setText(data.Title);
            holder.date.setText(data.Fee);
            holder.detail.setText(data.logDt_STR);
            holder.money.setText(data.logDt_STR2);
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
     * Row model. The JSON key "result" fills OwnerFeeResult.list, and the other fields are filled
     * by their exact names.
     */
    private class OwnerFee {

        public class OwnerFeeResult extends BaseModel {
            @SerializedName("result")
            public List<OwnerFee> list;
        }
        public String Title;
        public String Fee;
        public String logDt_STR;
        public String logDt_STR2;
    }
}
