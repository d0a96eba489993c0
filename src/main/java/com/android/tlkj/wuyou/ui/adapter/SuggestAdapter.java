/*
 * Binds report advice entries to rows, showing each entry's summary as a title and advicebote as
 * the content. Each ViewHolder looks up its two TextViews once, when it is created.
 */
package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.ReportBean;

import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.HoldView>{
    protected Context mContext;
    protected List<ReportBean.TjAdvice> mList;
    protected LayoutInflater mInflater;

    public SuggestAdapter(Context context, List<ReportBean.TjAdvice> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }


    @Override
    public void onBindViewHolder(HoldView holder, int position) {
        // The position indexes mList directly, so the list must still hold at least getItemCount()
        // entries when binding.
        ReportBean.TjAdvice advice = mList.get(position);
        holder.titleTv.setText(advice.summary);
        holder.contentTv.setText(advice.advicebote);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, with attach set to false because
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_suggest, parent, false);
        return new HoldView(v);
    }

    class HoldView extends RecyclerView.ViewHolder{
        TextView titleTv;
        TextView contentTv;

        public HoldView(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.suggest_title_tv);
            contentTv = (TextView) view.findViewById(R.id.suggest_content_tv);
        }
    }
}
