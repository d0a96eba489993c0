/*
 * Shows one family member's health record, passed in as a serialized FamilyFileBean.FamilyFile:
 * avatar, name, check date, item and abnormal-item counts, suggestion and assessment. initView
 * must run before initDate, because it reads the record that initDate displays. The add button
 * forwards the user's phone and ID number to FamilyAddActivity under the keys that screen reads.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.FamilyFileBean;
import com.squareup.picasso.Picasso;

public class FamilyFileActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = "FamilyFileActivity";

    ImageView mAvatar;
    TextView nameTv, dateTv, reportNumTv, unusualNumTv, fileItemLabelTv, suggestTv, assessTv;

    Button addBtn;

    FamilyFileBean.FamilyFile familyFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_file);
        initView();
        initDate();
    }

    private void initView() {
        // FamilyFileQueryActivity puts the record under "familyFileBean", and it is cast back from
        // the Serializable extra.
        familyFile = (FamilyFileBean.FamilyFile) getIntent().getExtras().get("familyFileBean");
        mAvatar = (ImageView) findViewById(R.id.family_file_avatar);
        nameTv = (TextView) findViewById(R.id.family_file_name_tv);
        dateTv = (TextView) findViewById(R.id.family_file_date_tv);
        reportNumTv = (TextView) findViewById(R.id.family_file_report_num_tv);
        unusualNumTv = (TextView) findViewById(R.id.family_file_unusual_num_tv);
        fileItemLabelTv = (TextView) findViewById(R.id.family_file_item_tv);
        suggestTv = (TextView) findViewById(R.id.family_file_suggest_content_tv);
        assessTv = (TextView) findViewById(R.id.family_file_assess_tv);
        addBtn = (Button) findViewById(R.id.family_file_add_btn);
        addBtn.setOnClickListener(this);
    }

    private void initDate() {
        //头像
        if (!TextUtils.isEmpty(familyFile.mempic)) {
            // An empty or null mempic skips Picasso and leaves mAvatar as the layout defines it; a
            // failed load shows ic_launcher.
            Picasso.with(this).load(familyFile.mempic).error(R.drawable.ic_launcher).into(mAvatar);
        }
        //姓名
        nameTv.setText(familyFile.mname);
        //日期
        dateTv.setText(familyFile.tjdate);
        //项目总数
        String count = "0";
        //异常项
        String ncount = "0";
        // Empty counts fall back to "0": with count "40" and no ncount, the label reads 共40项目
        // 0项异常.
        if (!TextUtils.isEmpty(familyFile.count)) {
            count = familyFile.count;
        }
        if (!TextUtils.isEmpty(familyFile.ncount)) {
            ncount = familyFile.ncount;
        }
        reportNumTv.setText(count);
        unusualNumTv.setText(ncount);
        fileItemLabelTv.setText("共" + count + "项目 " + ncount + "项异常");

        //建议
        suggestTv.setText(familyFile.jkproposal);
        //评估
        assessTv.setText(familyFile.assessment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.family_file_add_btn) {
            Bundle bundle = new Bundle();
            // Re-keys phoneNum and idCardNum from this screen's extras to the phone and idcard
            // keys that FamilyAddActivity reads.
            bundle.putString("phone", getIntent().getExtras().getString("phoneNum"));
            bundle.putString("idcard", getIntent().getExtras().getString("idCardNum"));
            bundle.putString("title", "添加家庭档案");
            goToWithData(FamilyAddActivity.class, bundle);
        }
    }
}
