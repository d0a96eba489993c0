/*
 * Turns a report's summaries into warning rows: getView reuses a recycled row when the list passes
 * one, otherwise inflates item_report_warning, then fills its three text views from the summary at
 * that position.
 */
package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.ReportBean;

import java.util.List;

/**
 * The report's warnings: one row per summary (organ, finding, doctor).
 */
public class WarningAdapter extends BaseListAdapter {

    public WarningAdapter(Context context, List<ReportBean.TjSummary> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a new row; a reused row still has all three texts overwritten
        // below, so it never keeps another summary's text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report_warning, parent, false);
        }
        // mList is a raw List in BaseListAdapter, hence the cast; the constructor only accepts
        // TjSummary lists.
        ReportBean.TjSummary summary = (ReportBean.TjSummary) mList.get(position);
        ((TextView) convertView.findViewById(R.id.warning_organ_tv)).setText(summary.organ_name);
        ((TextView) convertView.findViewById(R.id.warning_note_tv)).setText(summary.summarynote);
        ((TextView) convertView.findViewById(R.id.warning_doctor_tv)).setText(summary.doctor);
        return convertView;
    }
}
