/*
 * Shows one medical examination report. It takes the ReportNumBean handed over in the launching
 * intent, requests the report detail for its pk_tjxxcontent key with Ion, and fills three sections
 * from the parsed ReportBean. onCreate must run initView before initDate, because initDate writes
 * to the views that initView looks up and then starts the request. When the asynchronous response
 * arrives with resultCode "200", the summary list feeds the warning ListView and the advice list
 * feeds the suggestion RecyclerView. initTjItems flattens the item tree into tjItems for the
 * all-items RecyclerView, while itemSum collects the item count shown in that section's header.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.ReportBean;
import com.android.tlkj.wuyou.data.model.ReportNumBean;
import com.android.tlkj.wuyou.ui.adapter.SuggestAdapter;
import com.android.tlkj.wuyou.ui.adapter.TjItemAdapter;
import com.android.tlkj.wuyou.ui.adapter.WarningAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class MedicalReportActivity extends ToolbarActivity {

    public static final String TAG = "MedicalReportActivity";

    String title = "";

    /**
     * Running total of the Snum values of all top-level items. It starts at 0, which the header
     * shows until the response arrives, and is only ever added to, never reset.
     */
    private int itemSum = 0;

    private TextView nameTv, dateTv, suggestTv, allItemTv, itemNumTv;

    private ListView warningListView;

    private RecyclerView suggestListView, allItemListView;

    LinearLayout suggestLayout, allItemLayout;

    private SuggestAdapter suggestAdapter;

    private WarningAdapter warningAdapter;

    private TjItemAdapter tjItemAdapter;

    /**
     * Filled by replacement, not by adding: getReports points this field and tjAdvices at the
     * lists parsed from the response.
     */
    private List<ReportBean.TjSummary> tjSummaries = new ArrayList<>();

    private List<ReportBean.TjAdvice> tjAdvices = new ArrayList<>();

    /**
     * Flattened list built by initTjItems, in which each top-level item is followed by one entry
     * per sub-item, so the adapter receives a single linear sequence.
     */
    private List<ReportBean.TjItem> tjItems = new ArrayList<>();

    /**
     * Set from the intent extras in initDate; only its pk_tjxxcontent is used, as the request key.
     */
    private ReportNumBean reportNumBean;
    private String resultC = "{\n" +
            "    \"result\":{\n" +
            "        \"name\":\"张三1\",\n" +
            "        \"tjdate\":\"2019-05-10 00:00:00\",\n" +
            "        \"tjxx\":{\n" +
            "            \"tj_advice\":[\n" +
            "                {\n" +
            "                    \"advicebote\":\"宫颈细胞发生轻度异常增生，需要进一步做两项检查，一是HPV检测，因为相当一部分病变是由此病毒感染造成的，二是宫颈组织活检，活检是明确诊断的金指标，根据活检结果，选择治疗方案。\",\n" +
            "                    \"doctor_last\":\"王五\",\n" +
            "                    \"summary\":\"ASC-US（不能明确意义的非典型鳞状细胞）\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"advicebote\":\"是常见妇科疾病，各种年龄均可发病，囊肿不大时，多无症状，有时会出现腹胀，腹痛，甚至压迫症状。对直径大于5cm或直径虽小于5cm，但长期存在可酌情手术。请您到妇科进一步诊治。\",\n" +
            "                    \"doctor_last\":\"王五\",\n" +
            "                    \"summary\":\"卵巢囊肿\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"advicebote\":\"宫颈肥大是慢性宫颈炎的一种。慢性炎症的长期刺激，引起宫颈充血、水肿、增生而导致宫颈肥大。一般不需要治疗，如有糜烂，可治疗宫颈糜烂。\",\n" +
            "                    \"doctor_last\":\"王五\",\n" +
            "                    \"summary\":\"宫颈肥大\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"advicebote\":\"为宫颈腺管阻塞，腺体分泌物引流不畅，潴留形成的囊肿，是慢性宫颈炎的一种表现，暂无需治疗，请定期复查，每年行宫颈TCT检查或HPV联合检查。\",\n" +
            "                    \"doctor_last\":\"王五\",\n" +
            "                    \"summary\":\"宫颈囊肿\"\n" +
            "                },\n" +
            "                {\n" +
            "                    \"advicebote\":\"建议您定期妇科检查。\",\n" +
            "                    \"doctor_last\":\"王五\",\n" +
            "                    \"summary\":\"宫颈陈旧性裂伤\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"tj_item\":[\n" +
            "                {\n" +
            "                    \"sjitem_code\":\"299911100\",\n" +
            "                    \"sjitem_name\":\"\u2f69带常规(妇科采样)\",\n" +
            "                    \"Snum\":\"6\",\n" +
            "                    \"Unusual\":\"0\",\n" +
            "                    \"Xjitem\":[\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"123124\",\n" +
            "                            \"xjitem_name\":\"\u2f69带上\u2f6a细胞\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"123123\",\n" +
            "                            \"xjitem_name\":\"引导清洁度\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"123123\",\n" +
            "                            \"xjitem_name\":\"\u2f69带红细胞\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"121\",\n" +
            "                            \"xjitem_name\":\"\u2f69带霉菌\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"121\",\n" +
            "                            \"xjitem_name\":\"\u2f69带滴\u2f8d\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"121\",\n" +
            "                            \"xjitem_name\":\"\u2f69带\u2f69细胞\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"sjitem_code\":\"11111\",\n" +
            "                    \"sjitem_name\":\"妇科检查\",\n" +
            "                    \"Snum\":\"1\",\n" +
            "                    \"Unusual\":\"0\",\n" +
            "                    \"Xjitem\":[\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"123124\",\n" +
            "                            \"xjitem_name\":\"阴道\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"123123\",\n" +
            "                            \"xjitem_name\":\"阴道分泌物\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"xjitem_code\":\"123123\",\n" +
            "                            \"xjitem_name\":\"附件\",\n" +
            "                            \"is_normal\":\"1\"\n" +
            "                        }\n" +
            "                    ]\n" +
            "                }\n" +
            "            ],\n" +
            "            \"tj_summary\":[\n" +
            "                {\n" +
            "                    \"doctor\":\"孙六\",\n" +
            "                    \"organ_name\":\"妇科\",\n" +
            "                    \"summarynote\":\"(1)宫颈:肥大,陈旧性撕裂\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }\n" +
            "    },\n" +
            "    \"resultCode\":\"200\",\n" +
            "    \"resultMsg\":\"success\"\n" +
            "}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_report);

        initView();
        initDate();
    }

    private void initView() {
        // Each RecyclerView needs its own LayoutManager, because one manager cannot be attached to
        // two lists; that is why a second one is built for allItemListView.
        LinearLayoutManager suggestLayoutManager = new LinearLayoutManager(MedicalReportActivity.this, LinearLayoutManager.VERTICAL, false);

        nameTv = (TextView) findViewById(R.id.report_name_tv);
        dateTv = (TextView) findViewById(R.id.report_date_tv);

        warningListView = (ListView) findViewById(R.id.report_warning_list);

        suggestLayout = (LinearLayout) findViewById(R.id.suggest_item);

        // suggest_item and all_item contain children with the same ids (item_name,
        // item_child_list), so these lookups are scoped to the container rather than the whole
        // activity to reach the right copy.
        suggestTv = (TextView) suggestLayout.findViewById(R.id.item_name);

        // Nested scrolling is turned off below so the list moves with its enclosing scrolling view
        // instead of scrolling on its own.
        suggestListView = (RecyclerView) suggestLayout.findViewById(R.id.item_child_list);
        //管理器布局
        suggestListView.setLayoutManager(suggestLayoutManager);
        //滚动
        suggestListView.setNestedScrollingEnabled(false);

        allItemLayout = (LinearLayout) findViewById(R.id.all_item);

        allItemTv = (TextView) allItemLayout.findViewById(R.id.item_name);
        // Only the all-items section uses the count view; initDate makes it visible.
        itemNumTv = (TextView) allItemLayout.findViewById(R.id.item_num_tv);
        allItemListView = (RecyclerView) allItemLayout.findViewById(R.id.item_child_list);
        LinearLayoutManager allItemLayoutManager = new LinearLayoutManager(MedicalReportActivity.this, LinearLayoutManager.VERTICAL, false);
        //管理器布局
        allItemListView.setLayoutManager(allItemLayoutManager);
        //滚动
        allItemListView.setNestedScrollingEnabled(false);

    }

    private void initDate() {
        // The intent extras must hold a Serializable ReportNumBean under "reportNumBean", which
        // MedicalReportListActivity puts there when a row is tapped.
        reportNumBean = (ReportNumBean) getIntent().getExtras().get("reportNumBean");
        suggestTv.setText("总检建议");
        allItemTv.setText("全部项目");
        // Shows the initial 0 until the response callback rewrites it with the summed total.
        itemNumTv.setText("" + itemSum);
        itemNumTv.setVisibility(View.VISIBLE);

        // The dialog created here is dismissed at the start of the response callback, whatever the
        // outcome.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");

        getReports(reportNumBean.pk_tjxxcontent);

    }

    /**
     * Requests the report detail for one pk_tjxxcontent key, always sending the three reserveField
     * parameters empty. All view updates happen in the callback, after the request completes.
     */
    private void getReports(String pk_tjxxcontent) {

        Ion.with(this).load("http://203.0.113.10:8083/service/tjxx/querydetail")
                .addQuery("pk_tjxxcontent", pk_tjxxcontent)
                .addQuery("reserveField1", "")
                .addQuery("reserveField2", "")
                .addQuery("reserveField3", "")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // Dismissed before any checks, so the dialog closes on success, error and
                        // bad codes alike. The null and isShowing checks skip a dialog that is
                        // absent or already closed.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The raw body is logged only when one came back; result can be null when
                        // the request failed.
                        if (result != null) {
                            Log.e("体检信息结果===》", result);
                        }
                        // An exception reported by Ion ends here with a generic toast, and nothing
                        // on screen changes.
                        if (e != null) {
                            Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //利用gson解析体检结果
                        ReportBean.ReportResult reportResult = GsonUtils.fromJson(result, ReportBean.ReportResult.class);

                        //通过返回的resultCode判断
                        if (reportResult != null && "200".equals(reportResult.resultCode)) {

                            // Reached only when the body parsed and resultCode equals "200". The
                            // comparison is written as "200".equals(...) so that a null resultCode
                            // falls to the else branch.
                            ReportBean reportBean = reportResult.result;
                            nameTv.setText(reportBean.name);
                            dateTv.setText(reportBean.tjdate);
                            // From here on the code expects tjxx and its three lists to be present
                            // in a successful response.
                            ReportBean.TjxxBean tjxx = reportBean.tjxx;

                            tjSummaries = tjxx.tj_summary;

                            tjAdvices = tjxx.tj_advice;

                            List<ReportBean.TjItem> tj_item = tjxx.tj_item;

                            // Example: two items with Snum 6 and 1 give itemSum 7, however many
                            // sub-items each lists. Meanwhile tjItems grows by one entry per item
                            // plus one per sub-item.
                            for (ReportBean.TjItem tjItem : tj_item) {
                                itemSum = itemSum + tjItem.Snum;
                                initTjItems(tjItem);
                            }

                            itemNumTv.setText("" + itemSum);

                            //提示
                            warningAdapter = new WarningAdapter(MedicalReportActivity.this, tjSummaries);
                            // Adapters are created only now, after the lists hold the response
                            // data; until then the three views have no adapter.
                            warningListView.setAdapter(warningAdapter);

                            suggestAdapter = new SuggestAdapter(MedicalReportActivity.this, tjAdvices);
                            suggestListView.setAdapter(suggestAdapter);

                            tjItemAdapter = new TjItemAdapter(MedicalReportActivity.this, tjItems);
                            allItemListView.setAdapter(tjItemAdapter);

                        } else {

                            // resultMsg is shown when the body parsed but the code was not "200".
                            // A body that did not parse gets the generic message.
                            Toast.makeText(MedicalReportActivity.this, reportResult == null ? "暂无数据..." : reportResult.resultMsg, Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * Appends the given top-level item to tjItems, then one new TjItem per sub-item. Each child
     * copies the parent's code, name, Snum and Unusual and adds the sub-item's code, name and
     * is_normal, so every child entry carries its parent's fields as well as its own. With an
     * empty Xjitem list, only the parent is added.
     */
    private void initTjItems(ReportBean.TjItem tjItem) {
        tjItems.add(tjItem);
        List<ReportBean.Xjitem> xjitem = tjItem.Xjitem;
        for (ReportBean.Xjitem item : xjitem) {
            ReportBean reportBean = new ReportBean();
            // TjItem is an inner (non-static) class of ReportBean, so a fresh ReportBean instance
            // is needed just to construct it.
            ReportBean.TjItem childItem = reportBean.new TjItem();
            childItem.sjitem_code = tjItem.sjitem_code;
            childItem.sjitem_name = tjItem.sjitem_name;
            childItem.Snum = tjItem.Snum;
            childItem.Unusual = tjItem.Unusual;
            childItem.xjitem_code = item.xjitem_code;
            childItem.xjitem_name = item.xjitem_name;
            childItem.is_normal = item.is_normal;
            tjItems.add(childItem);
        }
    }

}
