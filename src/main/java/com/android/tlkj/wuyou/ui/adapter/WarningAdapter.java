package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.ReportBean;

import java.util.List;

/**
 * The report's warnings: one row per summary (organ, finding, doctor).
 */
public class WarningAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<ReportBean.TjSummary> mList;
    protected LayoutInflater mInflater;

    public WarningAdapter(Context context, List<ReportBean.TjSummary> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report_warning, parent, false);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        ReportBean.TjSummary summary = mList.get(position);
        holdView.organTv.setText(summary.organ_name);
        holdView.noteTv.setText(summary.summarynote);
        holdView.doctorTv.setText(summary.doctor);
        return convertView;
    }

    class HoldView {
        TextView organTv, noteTv, doctorTv;

        HoldView(View view) {
            organTv = (TextView) view.findViewById(R.id.warning_organ_tv);
            noteTv = (TextView) view.findViewById(R.id.warning_note_tv);
            doctorTv = (TextView) view.findViewById(R.id.warning_doctor_tv);
        }
    }
}
