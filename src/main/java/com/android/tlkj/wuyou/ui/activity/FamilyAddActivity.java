/*
 * Collects a family member's relation, name, phone and ID number, checks them, and sends them
 * together with the current user's phone and ID number to the questionnaire service's addfamily
 * endpoint. The user's phone and ID arrive as the "phone" and "idcard" extras set by
 * FamilyFileActivity. A click on the add button runs addFamily, which shows a loading dialog,
 * validates the fields, issues an Ion request with query parameters and reports the outcome in a
 * toast.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.FamilyFileBean;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class FamilyAddActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = "FamilyAddActivity";
    /**
     * The current user's phone and ID number, read from the launching intent; they are sent as
     * code and idnumber.
     */
    String phoneNum;
    String userIdCard;

    EditText relationEdt;
    EditText nameEdt;
    EditText idCardEdt;
    EditText phoneEdt;
    Button addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add);
        initView();
    }

    private void initView() {
        // getExtras() must return non-null here; both keys are supplied by FamilyFileActivity's
        // add button.
        phoneNum = getIntent().getExtras().getString("phone");
        userIdCard=getIntent().getExtras().getString("idcard");
        relationEdt = (EditText) findViewById(R.id.family_add_relation_edt);
        nameEdt = (EditText) findViewById(R.id.family_add_name_edt);
        idCardEdt = (EditText) findViewById(R.id.family_add_id_card_edt);
        phoneEdt = (EditText) findViewById(R.id.family_add_phone_edt);
        addBtn = (Button) findViewById(R.id.family_add_btn);

        addBtn.setOnClickListener(this);
    }

    private void addFamily() {
        // The dialog is created before validation, so every early return below has to close it
        // itself; on the request path the callback closes it.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        String relation = relationEdt.getText().toString().trim();
        String name = nameEdt.getText().toString().trim();
        String idCard = idCardEdt.getText().toString().trim();
        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(relation)) {
            LoadingDialogUtils.closeDialog(loadingDialog);
            Toast.makeText(this, "请输入被添加人关系", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(name)) {
            LoadingDialogUtils.closeDialog(loadingDialog);
            Toast.makeText(this, "请输入被添加人姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        // The phone is accepted only when it has exactly 11 characters after trimming: a
        // 10-character entry is refused, and any 11-character text passes.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            LoadingDialogUtils.closeDialog(loadingDialog);
            return;
        }

        // The ID number is checked only for being non-empty.
        if (TextUtils.isEmpty(idCard)) {
            LoadingDialogUtils.closeDialog(loadingDialog);
            Toast.makeText(this, "请输入被添加人证件号", Toast.LENGTH_SHORT).show();
            return;
        }

        // code and idnumber identify the current user, while bcode, idnumber2 and relation2
        // describe the member being added; the three reserveField parameters are sent empty.
        Ion.with(this)
                .load("http://203.0.113.10:8083/service/questionnaire/addfamily")
                .addQuery("code", phoneNum)
                .addQuery("bcode", phone)
                .addQuery("idnumber", userIdCard)
                .addQuery("idnumber2", idCard)
                .addQuery("relation2", relation)
                .addQuery("reserveField1", "")
                .addQuery("reserveField2", "")
                .addQuery("reserveField3", "")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception error, String result) {
                        // The dialog is closed first so it goes away on success and failure alike;
                        // the raw reply is logged whenever one arrived.
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        if (result != null) {
                            Log.e(TAG, "添加家庭档案===》" + result);
                        }
                        // A request error shows the no-data toast and returns before parsing.
                        if (error != null) {
                            Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        FamilyFileBean familyFileBean = GsonUtils.fromJson(result, FamilyFileBean.class);
                        // Success means resultCode is "200", and the screen stays open either way.
                        // A null parse falls back to the no-data text, and any other code shows
                        // the server's resultMsg.
                        if (familyFileBean != null && "200".equals(familyFileBean.resultCode)) {
                            Toast.makeText(FamilyAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FamilyAddActivity.this, familyFileBean == null ? "暂无数据..." : familyFileBean.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the add button is routed to addFamily.
        if (v.getId() == R.id.family_add_btn) {
            addFamily();
        }
    }
}
