/*
 * Lets the user ask for an SMS code for a phone number and then open the report list or the
 * family-report screen with the typed ID card and phone values. A click on the code button shows
 * the loading dialog, disables the button and calls getCode. getCode checks the number before
 * getYanzheng posts it. Only a successful reply starts the countdown runnable on the shared
 * handler, which re-enables the button when it reaches zero. verifyReport loads report numbers
 * into reportNumBeanList and a new ListAdapter, and tapping a row hands that list entry to
 * MedicalReportActivity.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalReportQueryActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = "MedicalReportQueryActivity";

    EditText idCardEdt;
    EditText phoneEdt;
    EditText codeEdt;
    Button getCodeBtn;
    Button submitBtn;
    ListView reportListView;
    TextView rightBtnTv;
    ListAdapter listAdapter;

    /**
     * Holds the entries the list view shows. verifyReport points this field at the server's list
     * and builds the adapter on that same list, so the row-click handler can index it by position.
     */
    List<ReportNumBean> reportNumBeanList = new ArrayList<>();
    /**
     * Copied into the edit fields by initDate. onClick and getCode overwrite it with the trimmed
     * field text before it is used.
     */
    private String idCardNum = "110101199001011234";
    private String phoneNum = "13000000000";

    private Handler handler = new Handler();
    /**
     * Seconds left before the code button can be used again. runnable counts it down and sets it
     * back to 90 at zero, so the next successful send starts a fresh wait.
     */
    private int secondsLeft = 90;
    /**
     * Each run shows the current value, decrements it and reschedules itself one second later.
     * Started at 90, the button shows 90, 89, … 1, and the run that finds 0 restores the label,
     * colour and enabled state and stops posting.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft == 0) {
                secondsLeft = 90;
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("获取验证码");
                getCodeBtn.setTextColor(getResources().getColor(R.color.red3));
            } else {
                getCodeBtn.setText(secondsLeft + "");
                secondsLeft--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_report_query);

        // initView must run first, because initDate uses the views it looks up.
        initView();
        initDate();
    }

    private void initView() {
        rightBtnTv = (TextView) mToolbar.findViewById(R.id.righttext);
        rightBtnTv.setText(R.string.family_btn_txt);  //家属报告
        rightBtnTv.setBackgroundResource(R.drawable.btn_white_bg);
        rightBtnTv.setPadding(10, 10, 10, 10);
        rightBtnTv.setOnClickListener(this);

        idCardEdt = (EditText) findViewById(R.id.report_id_card_edt);
        phoneEdt = (EditText) findViewById(R.id.report_phone_edt);
        codeEdt = (EditText) findViewById(R.id.report_edit_yanzheng);
        getCodeBtn = (Button) findViewById(R.id.report_btn_yanzheng);
        submitBtn = (Button) findViewById(R.id.report_btn_query);
        reportListView = (ListView) findViewById(R.id.report_list_view);

        //加载动画
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        // Closed right after creation so the dialog object exists for the later show call in
        // onClick without appearing at start-up.
        LoadingDialogUtils.closeDialog(loadingDialog);

        // Accepts only digits and uppercase X in the ID card field; lowercase x and other
        // characters are dropped. The phone input class brings up a numeric-style keypad.
        idCardEdt.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X'};
                return numberChars;
            }
        });
    }

    private void initDate() {
        idCardEdt.setText(idCardNum);
        phoneEdt.setText(phoneNum);

        getCodeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // The row position indexes reportNumBeanList directly, which matches the rows because the
        // adapter is built on that same list. putSerializable needs ReportNumBean to be
        // Serializable.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("reportNumBean",reportNumBeanList.get(position));
                bundle.putString("title","体检报告");
                goToWithData(MedicalReportActivity.class,bundle);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both values are refreshed from the fields before the switch, so every branch, including
        // the family-report one, passes what is currently typed.
        idCardNum = idCardEdt.getText().toString().trim();
        phoneNum = phoneEdt.getText().toString().trim();
        switch (view.getId()) {
            case R.id.report_btn_yanzheng:
                loadingDialog.show();
                // disabled before getCode, which enables it again on a wrong phone number
                getCodeBtn.setEnabled(false);
                getCode();
                break;
            case R.id.report_btn_query:
                // Only checks that some code was typed. The bundle carries the ID card and phone
                // values but not the code.
                if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title",getString(R.string.report_title_txt));
                bundle.putString("idCardNum",idCardNum);
                bundle.putString("phoneNum",phoneNum);
                goToWithData(MedicalReportListActivity.class,bundle);
                break;
            case R.id.righttext:  //家属报告
                Bundle familyBundle = new Bundle();
                familyBundle.putString("title", getString(R.string.family_btn_txt));
                familyBundle.putString("idCardNum", idCardNum);
                familyBundle.putString("phoneNum", phoneNum);
                goToWithData(FamilyFileQueryActivity.class, familyBundle);
                break;
            default:
                break;
        }
    }

    //获取验证码
    private void getCode() {
        phoneNum = phoneEdt.getText().toString().trim();

        // Rejects anything that is not exactly 11 characters, including an empty field. On
        // rejection it undoes what onClick did by closing the dialog and enabling the button
        // again.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            LoadingDialogUtils.closeDialog(loadingDialog);
            getCodeBtn.setEnabled(true);
            return;
        }
        // Passes an empty string as the code body parameter.
        getYanzheng("");
    }


    /**
     * Posts tel and code as form parameters with a 15-second timeout. The callback always closes
     * the loading dialog first. It re-enables the button on a network error, an unparseable reply
     * or a failure code. Otherwise it announces the SMS and starts the countdown.
     */
    private void getYanzheng(String code) {
        String url = "http://service.example:8088//api/post_sendSMS.ashx";
        Ion.with(this)
                .load("POST", url)
                .addHeader("Cookie", "")
                .setTimeout(15000)
                .setBodyParameter("tel", phoneNum)
                .setBodyParameter("code", code).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        if (e != null) {
                            getCodeBtn.setEnabled(true);
                            Toast.makeText(MedicalReportQueryActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            String code = response.optString("code");
                            // A missing or empty code counts as success; only a non-empty value
                            // other than "1" fails. For example, {"code":"0","message":"m"} shows
                            // m and re-enables the button, while {"code":"1"} or {} falls through
                            // to the success path.
                            if (!TextUtils.isEmpty(code) && !code.equals("1")) {
                                getCodeBtn.setEnabled(true);
                                Toast.makeText(MedicalReportQueryActivity.this,
                                        response.optString("message"),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e1) {
                            getCodeBtn.setEnabled(true);
                            e1.printStackTrace();
                            Toast.makeText(MedicalReportQueryActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(MedicalReportQueryActivity.this,
                                "短信验证码已发送至您的手机...",
                                Toast.LENGTH_SHORT).show();

                        // Keeps the button disabled and greyed out while the countdown runs;
                        // runnable restores both.
                        getCodeBtn.setEnabled(false);
                        getCodeBtn.setTextColor(Color.GRAY);
                        // The first tick runs one second after the send succeeds.
                        handler.postDelayed(runnable, 1000);
                    }
                });
    }

    //调接口，获取数据
    private void verifyReport() {
        idCardNum = idCardEdt.getText().toString().trim();
        String code = codeEdt.getText().toString().trim();
        phoneNum = phoneEdt.getText().toString().trim();

        idCardNum = "110101199001011234";
        phoneNum = "13000000000";

        // Applies the same 11-character phone rule as getCode, then requires a non-empty code.
        // Each failure closes the loading dialog before returning.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            LoadingDialogUtils.closeDialog(loadingDialog);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            LoadingDialogUtils.closeDialog(loadingDialog);
            return;
        }

        final String url = "http://203.0.113.10:8083/service/tjxx/querylist";
        // Sends the phone and ID card as URL query parameters on a GET request.
        Ion.with(this)
                .load(url)
                .addQuery("phone", phoneNum)
                .addQuery("idcode", idCardNum)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        // The raw body is logged before the error check, so a body is logged even
                        // when e is set.
                        if (result != null) {
                            Log.e("体检报告编号===》", result);
                        }

                        if (e != null) {
                            Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        ReportNumBean.ReportNumResult reportNumResult = GsonUtils.fromJson(result, ReportNumBean.ReportNumResult.class);
                        // Success needs both a non-null parse and a resultCode of "200". Otherwise
                        // the toast shows resultMsg, or the fallback text when parsing gave null.
                        if (reportNumResult != null && "200".equals(reportNumResult.resultCode)) {
                            // The old entries are cleared before the field is repointed. A new
                            // adapter is then set, so the view and the click handler both use the
                            // server's list.
                            if (reportNumBeanList.size() > 0) {
                                reportNumBeanList.clear();
                            }
                            reportNumBeanList = reportNumResult.result;
                            listAdapter = new ListAdapter(MedicalReportQueryActivity.this, reportNumBeanList);
                            reportListView.setAdapter(listAdapter);
                        } else {
                            Toast.makeText(MedicalReportQueryActivity.this,
                                    reportNumResult == null ? "暂无数据..." : reportNumResult.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adapter showing each report's number and date. getCount treats a null list as empty, while
     * getItem and getView expect a position within the list.
     */
    class ListAdapter extends BaseAdapter {
        protected Context mContext;
        protected LayoutInflater mInflater;
        protected List<ReportNumBean> mList;

        public ListAdapter(Context context, List<ReportNumBean> list) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mList = list;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            HoldView holdView;
            // Recycles rows: a layout is inflated only when no old view is offered, and its
            // HoldView is stored as the tag so reused rows skip findViewById.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_report_list, null);
                holdView = new HoldView(view);
                view.setTag(holdView);
            } else {
                holdView = (HoldView) view.getTag();
            }

            ReportNumBean reportNumBean = mList.get(position);
            // The row shows the report number after a fixed label, and the date unchanged.
            holdView.idTv.setText("报告编号：" + reportNumBean.pk_tjxxcontent);
            holdView.dateTv.setText(reportNumBean.tjdate);

            return view;
        }

        /**
         * Caches the two text views of one row so getView can fill them directly.
         */
        class HoldView {
            TextView idTv;
            TextView dateTv;

            public HoldView(View rootView) {
                idTv = (TextView) rootView.findViewById(R.id.item_list_id);
                dateTv = (TextView) rootView.findViewById(R.id.item_list_date);
            }
        }
    }

}
