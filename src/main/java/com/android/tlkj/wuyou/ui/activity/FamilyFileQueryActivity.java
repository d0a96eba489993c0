/*
 * Queries health-check records for a person and their family members by phone and ID number, and
 * lists them; tapping a row opens FamilyFileActivity for that record. onCreate builds the views,
 * then initDate takes the phone and ID from the intent, fires the first query at once and wires up
 * list clicks; the query button re-runs verifyFamily with the typed values. verifyFamily's
 * callback rebuilds familyFileList, which is shared with the adapter and the item-click handler,
 * so a clicked position indexes the same records the rows show. The person's own record, when it
 * has a name, comes first and is tagged 本人, followed by the family records.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.FamilyFileBean;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class FamilyFileQueryActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = "FamilyFileQueryActivity";

    EditText idCardEdt;
    EditText phoneEdt;
    Button submitBtn;
    ListView reportListView;
    TextView noDataTv;

    /**
     * Backing list for the adapter and the click handler; it is cleared and refilled on each
     * successful query.
     */
    List<FamilyFileBean.FamilyFile> familyFileList = new ArrayList<>();

    FamilyListAdapter familyListAdapter;

    /**
     * These are overwritten from the intent extras in initDate before the first query, and from
     * the inputs on each query click.
     */
    private String idCardNum = "110101199001010000";
    private String phoneNum = "13000000000";

    private String resultStr = "{\n" +
            "    \"Data\":{\n" +
            "        \"assessment\":\"你好，你这个血常规额检查结果仅仅是轻度炎症这个 不影响身体健康的，一般消炎药治疗即可\",\n" +
            "        \"count\":0,\n" +
            "        \"jkproposal\":\"(1)首先措施是合理控制饮食，低糖、低脂饮食，减少脂肪摄入，少吃动物内脏和高胆固醇食物，多吃蔬菜水果。(2)建议您平时多运动，每周至少5次30分钟以上有氧运动。(3)定期检查血糖，血脂，腹部B超等\",\n" +
            "        \"mempic\":0,\n" +
            "        \"mname\":\"王五\",\n" +
            "        \"tjdate\":\"2019-06-12\"\n" +
            "    },\n" +
            "    \"bData\":[\n" +
            "        {\n" +
            "            \"assessment\":\"\",\n" +
            "            \"count\":0,\n" +
            "            \"jkproposal\":\"\",\n" +
            "            \"mempic\":0,\n" +
            "            \"mname\":\"华佗\",\n" +
            "            \"tjdate\":\"2019-06-12\",\n" +
            "\"relation2\":\"父亲\"\n" +
            "\n" +
            "        },\n" +
            "        {\n" +
            "            \"assessment\":\"\",\n" +
            "            \"count\":40,\n" +
            "            \"jkproposal\":\"\",\n" +
            "            \"mempic\":\"\",\n" +
            "            \"mname\":\"张三\",\n" +
            "            \"ncount\":1,\n" +
            "            \"tjdate\":\"2019-05-10\",\n" +
            "\"relation2\":\"父亲\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"resultCode\":\"200\",\n" +
            "    \"resultMsg\":\"success\"\n" +
            "}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_file_query);
        initView();
        initDate();
    }

    private void initView() {
        idCardEdt = (EditText) findViewById(R.id.family_file_id_card_edt);
        phoneEdt = (EditText) findViewById(R.id.family_file_phone_edt);
        submitBtn = (Button) findViewById(R.id.family_file_btn_query);
        reportListView = (ListView) findViewById(R.id.family_file_list_view);
        noDataTv = (TextView) findViewById(R.id.family_file_no_data);

        // ID input is limited to digits and uppercase X, so a lowercase x is rejected. Returning
        // TYPE_CLASS_PHONE from getInputType asks the keyboard for a phone-style keypad.
        idCardEdt.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X'};
                return numberChars;
            }

            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }

    private void initDate() {
        //获取传递过来的参数
        Bundle bundle = getIntent().getExtras();
        //手机号码
        phoneNum = bundle.getString("phoneNum");
        //身份证证件号
        idCardNum = bundle.getString("idCardNum");
        submitBtn.setOnClickListener(this);

        // The dialog is created only here, while onClick just calls show() on it, so onClick
        // relies on initDate having run; the callback closes it.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this,"加载中...");
        // The first query runs with the values from the intent, before the user types anything.
        verifyFamily();

        //每一项点击监听
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes familyFileList directly, which lines up with the rows because
                // the adapter holds this same list.
                bundle.putSerializable("familyFileBean", familyFileList.get(position));
                bundle.putString("title", "家庭档案");
                bundle.putString("phoneNum", phoneNum);
                bundle.putString("idCardNum", idCardNum);
                goToWithData(FamilyFileActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.family_file_btn_query) {
            // The typed values replace the fields, so later row clicks pass the last queried phone
            // and ID on to FamilyFileActivity.
            loadingDialog.show();
            phoneNum = phoneEdt.getText().toString().trim();
            idCardNum = idCardEdt.getText().toString().trim();
            verifyFamily();
        }
    }

    private void verifyFamily() {
        // code carries the phone number and idnumber the ID number; the three reserveField values
        // are sent empty.
        String reportUrl = "http://203.0.113.10:8083/service/questionnaire/queryhytjxx";
        Ion.with(this)
                .load(reportUrl)
                .addQuery("code", phoneNum)
                .addQuery("idnumber", idCardNum)
                .addQuery("reserveField1", "")
                .addQuery("reserveField2", "")
                .addQuery("reserveField3", "")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is closed before any branch, so it never outlives the reply.
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        if (result != null) {
                            Log.e(TAG, "家庭档案===》" + result);
                        }
                        // A request error ends with the no-data toast, and the list keeps its
                        // previous contents.
                        if (e != null) {
                            Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        FamilyFileBean familyFileBean = GsonUtils.fromJson(result, FamilyFileBean.class);
                        // Only resultCode "200" refreshes the list. A null parse shows the no-data
                        // text, and any other code shows the server's resultMsg.
                        if (familyFileBean != null && "200".equals(familyFileBean.resultCode)) {
                            if (familyFileList.size() > 0) {
                                familyFileList.clear();
                            }
                            // Data is the queried person's own record. It is added only when it
                            // has a name, and its relation is set to 本人 so its row shows that
                            // badge.
                            if (!TextUtils.isEmpty(familyFileBean.Data.mname)) {
                                familyFileBean.Data.relation2 = "本人";
                                familyFileList.add(familyFileBean.Data);
                            }
                            // bData holds family members' records, appended after the own record.
                            // For example, a named Data plus two bData entries gives three rows,
                            // with the own record first.
                            if (familyFileBean.bData != null && familyFileBean.bData.size() > 0) {
                                //家庭成员档案
                                familyFileList.addAll(familyFileBean.bData);
                            }
                            // A new adapter is built for every successful result; when there is
                            // nothing to show, the empty-state text replaces the list.
                            if (familyFileList.size() > 0) {
                                familyListAdapter = new FamilyListAdapter(FamilyFileQueryActivity.this, familyFileList);
                                reportListView.setAdapter(familyListAdapter);
                                noDataTv.setVisibility(View.GONE);
                                reportListView.setVisibility(View.VISIBLE);
                            } else {
                                noDataTv.setVisibility(View.VISIBLE);
                                reportListView.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(FamilyFileQueryActivity.this, familyFileBean == null ? "暂无数据..." : familyFileBean.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adapter over the shared record list: row 0 gets the 我的档案 section header, row 1 the 家庭档案
     * header, and every later row none.
     */
    class FamilyListAdapter extends BaseAdapter {
        protected Context mContext;
        protected LayoutInflater mInflater;
        protected List<FamilyFileBean.FamilyFile> mList;

        public FamilyListAdapter(Context context, List<FamilyFileBean.FamilyFile> list) {
            mContext = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (mList == null) {
                return 0;
            }
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // Rows are recycled through convertView, with a HoldView cached in the tag so
            // findViewById runs once per inflated row.
            if (null == convertView) {
                // Inflating with a null parent means layout parameters declared on the root of
                // item_family_list are not applied.
                convertView = mInflater.inflate(
                        R.layout.item_family_list, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);

            } else {
                holdView = (HoldView) convertView.getTag();
            }
            FamilyFileBean.FamilyFile familyFile = mList.get(position);
            // Every branch sets topLayout's visibility, because a recycled view may still carry
            // the header from another position.
            if (position == 0) {
                holdView.titleLabelImg.setBackgroundColor(mContext.getResources().getColor(R.color.corner_text_select));
                holdView.typeTv.setText("我的档案");
                holdView.topLayout.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                holdView.titleLabelImg.setBackgroundColor(mContext.getResources().getColor(R.color.login_btn_pressed_color));
                holdView.typeTv.setText("家庭档案");
                holdView.topLayout.setVisibility(View.VISIBLE);
            } else {
                holdView.topLayout.setVisibility(View.GONE);
            }
            //姓名
            holdView.nameTv.setText(familyFile.mname);
            //日期
            holdView.tjDateTv.setText(familyFile.tjdate);
            //与本人关系
            String relation = familyFile.relation2;
            // An empty relation hides the badge; visibility is set both ways for the same
            // recycling reason. Utils.getRandColor is called on every bind, and Color.parseColor
            // throws IllegalArgumentException for a string it cannot parse.
            if (TextUtils.isEmpty(relation)) {
                holdView.relationTv.setVisibility(View.GONE);
            } else {
                holdView.relationTv.setBackgroundColor(Color.parseColor(Utils.getRandColor()));
                holdView.relationTv.setText(relation);
                holdView.relationTv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Holds one row's child views, looked up once when the row is inflated.
         */
        class HoldView {
            //头部整体布局
            LinearLayout topLayout;
            //头部标签标识图片
            ImageView titleLabelImg;
            //档案类型
            TextView typeTv;
            //头像
            ImageView userImg;
            //姓名
            TextView nameTv;
            //检测日期
            TextView tjDateTv;
            //关系
            TextView relationTv;


            public HoldView(View convertView) {
                topLayout = (LinearLayout) convertView.findViewById(R.id.item_family_top_layout);
                titleLabelImg = (ImageView) convertView.findViewById(R.id.item_family_type_img);
                typeTv = (TextView) convertView.findViewById(R.id.item_family_type_txt);
                userImg = (ImageView) convertView.findViewById(R.id.item_family_img);
                nameTv = (TextView) convertView.findViewById(R.id.item_family_name);
                tjDateTv = (TextView) convertView.findViewById(R.id.item_family_date);
                relationTv = (TextView) convertView.findViewById(R.id.item_family_relation);
            }
        }
    }
}
