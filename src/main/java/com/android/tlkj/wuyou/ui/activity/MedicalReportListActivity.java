/*
 * Lists the examination reports found for a phone number and ID number and opens the chosen one.
 * initDate reads both values from the intent extras, starts the Ion query and attaches a row-click
 * handler. The callback replaces reportNumBeanList with the parsed result and binds it through the
 * inner ListAdapter. Tapping a row passes that row's ReportNumBean to MedicalReportActivity under
 * "reportNumBean", together with a title string.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.ReportNumBean;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class MedicalReportListActivity extends ToolbarActivity {

    public static final String TAG = "MedicalReportListActivity";

    ListView reportListView;

    ListAdapter listAdapter;

    private String idCardNum = "", phoneNum = "";

    /**
     * After a successful load this is the same list instance the adapter displays, so a click
     * position indexes the row the user saw.
     */
    List<ReportNumBean> reportNumBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_report_list);
        initView();
        initDate();
    }

    private void initView() {
        reportListView = (ListView) findViewById(R.id.report_list_view);
    }

    private void initDate() {

        Bundle bundles = getIntent().getExtras();
        // Both values go into the request unchanged, as the "phone" and "idcode" query parameters.
        idCardNum = bundles.getString("idCardNum");
        phoneNum = bundles.getString("phoneNum");

        verifyReport();

        // The listener can be attached after verifyReport returns because the request is
        // asynchronous, and the list has no rows until its callback sets an adapter.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putSerializable("reportNumBean", reportNumBeanList.get(position));
                args.putString("title", getString(R.string.report_title_txt));
                goToWithData(MedicalReportActivity.class, args);
            }
        });
    }

    private void verifyReport() {

        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");

        Ion.with(this).load("http://203.0.113.10:8083/service/tjxx/querylist")
                .addQuery("phone", phoneNum)
                .addQuery("idcode", idCardNum)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // Closed first, so the dialog goes away on every outcome.
                        LoadingDialogUtils.closeDialog(loadingDialog);

                        if (result != null) {
                            Log.e("体检报告编号===》", result);
                        }
                        // A failed request shows a generic toast and leaves the list as it was.
                        if (e != null) {
                            Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //利用gson解析体检结果
                        ReportNumBean.ReportNumResult reportNumResult = GsonUtils.fromJson(result, ReportNumBean.ReportNumResult.class);

                        //通过返回的resultCode判断
                        if (reportNumResult != null && "200".equals(reportNumResult.resultCode)) {
                            // Empties the previous list object before the field is pointed at the
                            // newly parsed list, which the new adapter then receives.
                            if (reportNumBeanList.size() > 0) {
                                reportNumBeanList.clear();
                            }
                            reportNumBeanList = reportNumResult.result;
                            listAdapter = new ListAdapter(MedicalReportListActivity.this, reportNumBeanList);
                            reportListView.setAdapter(listAdapter);
                        } else {
                            // resultMsg is shown when the body parsed but the code was not "200";
                            // an unparsable body gets the generic message.
                            Toast.makeText(MedicalReportListActivity.this, reportNumResult == null ? "暂无数据..." : reportNumResult.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    //页面结果
    private String resultStr = "{\n" +
            "    \"result\":[\n" +
            "        {\n" +
            "            \"pk_tjxxcontent\":\"1001ZZ1000000000MRG1\",\n" +
            "            \"tjdate\":\"2019-05-10 00:00:00\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"resultCode\":\"200\",\n" +
            "    \"resultMsg\":\"success\"\n" +
            "}";


    /**
     * BaseAdapter over ReportNumBean rows, using a view holder so each recycled row view keeps its
     * looked-up TextViews.
     */
    class ListAdapter extends BaseAdapter {

        protected Context mContext;

        protected List<ReportNumBean> mList;

        protected LayoutInflater mInflater;

        public ListAdapter(Context context, List<ReportNumBean> list) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
        }

        /**
         * A null list counts as empty, so the ListView shows no rows.
         */
        public int getCount() {
            if (mList == null) {
                return 0;
            }
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * The position doubles as the id, since rows carry no id of their own here.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListAdapter.HoldView hold = null;

            // A row view is inflated only when none is offered for reuse. Its HoldView is stored
            // in the view's tag and read back on later reuse, which avoids repeating findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_report_list, null);
                hold = new ListAdapter.HoldView(convertView);
                convertView.setTag(hold);
            } else {
                hold = (ListAdapter.HoldView) convertView.getTag();
            }

            ReportNumBean reportNumBean = mList.get(position);

            hold.idTv.setText("体检报告编号：" + reportNumBean.pk_tjxxcontent);

            hold.dateTv.setText("体检时间：" + reportNumBean.tjdate);

            return convertView;
        }

        /**
         * Caches the id and date TextViews of one row view.
         */
        class HoldView {

            TextView idTv, dateTv;

            public HoldView(View view) {
                idTv = (TextView) view.findViewById(R.id.item_list_id);
                dateTv = (TextView) view.findViewById(R.id.item_list_date);
            }
        }
    }


}
