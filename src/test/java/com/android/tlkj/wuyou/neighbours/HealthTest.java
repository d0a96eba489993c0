package com.android.tlkj.wuyou.neighbours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.FamilyAddActivity;
import com.android.tlkj.wuyou.ui.activity.FamilyFileActivity;
import com.android.tlkj.wuyou.ui.activity.FamilyFileQueryActivity;
import com.android.tlkj.wuyou.ui.activity.HealthHousekeeperActivity;
import com.android.tlkj.wuyou.ui.activity.MedicalReportActivity;
import com.android.tlkj.wuyou.ui.activity.MedicalReportListActivity;
import com.android.tlkj.wuyou.ui.activity.MedicalReportQueryActivity;

import backend.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theHealthManagerLeadsToTheReportQuery() throws Exception {
        TestSupport.login("13800000001", "123456");
        HealthHousekeeperActivity screen = Screens.open(HealthHousekeeperActivity.class, new Intent().putExtra("title", "管理师"));
        TestSupport.waitFor(() -> text(screen, R.id.keeper_name).equals("王医生"));
        assertEquals("擅长：慢性病管理、健康饮食", text(screen, R.id.keeper_goodat));

        screen.findViewById(R.id.keeper_reports).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MedicalReportQueryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMemberWithoutAManagerIsToldSo() throws Exception {
        TestSupport.login("13800000002", "123456");
        HealthHousekeeperActivity screen = Screens.open(HealthHousekeeperActivity.class, new Intent());
        TestSupport.waitFor(() -> "暂无健康管理师".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theReportQueryListsTheReportsAndOpensOne() throws Exception {
        MedicalReportQueryActivity query = Screens.open(MedicalReportQueryActivity.class, new Intent().putExtra("title", "体检报告"));
        ((EditText) query.findViewById(R.id.report_phone_edt)).setText("1300000");
        query.findViewById(R.id.report_btn_yanzheng).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(query.findViewById(R.id.report_btn_yanzheng).isEnabled());

        query.findViewById(R.id.report_btn_query).performClick();
        Intent toList = shadowOf(query).getNextStartedActivity();
        assertEquals(MedicalReportListActivity.class.getName(), toList.getComponent().getClassName());
        MedicalReportListActivity list = Screens.open(MedicalReportListActivity.class, toList);
        ListView reports = list.findViewById(R.id.report_list_view);
        TestSupport.waitFor(() -> reports.getAdapter() != null && reports.getAdapter().getCount() == 1);

        shadowOf(reports).performItemClick(0);
        Intent toReport = shadowOf(list).getNextStartedActivity();
        MedicalReportActivity report = Screens.open(MedicalReportActivity.class, toReport);
        TestSupport.waitFor(() -> !text(report, R.id.report_name_tv).isEmpty());
        ListView warnings = report.findViewById(R.id.report_warning_list);
        assertEquals(1, warnings.getAdapter().getCount());
        assertEquals("妇科", ((TextView) warnings.getAdapter().getView(0, null, warnings).findViewById(R.id.warning_organ_tv)).getText().toString());
    }

    @Test
    public void theFamilyFilesOpenAndAMemberIsAdded() throws Exception {
        FamilyFileQueryActivity query = Screens.open(FamilyFileQueryActivity.class, new Intent()
                .putExtra("title", "家属报告").putExtra("phoneNum", "13000000000").putExtra("idCardNum", "110101199001011234"));
        ListView files = query.findViewById(R.id.family_file_list_view);
        TestSupport.waitFor(() -> files.getAdapter() != null);
        assertEquals(3, files.getAdapter().getCount());

        shadowOf(files).performItemClick(1);
        FamilyFileActivity file = Screens.open(FamilyFileActivity.class, shadowOf(query).getNextStartedActivity());
        assertEquals("华佗", text(file, R.id.family_file_name_tv));
        file.findViewById(R.id.family_file_add_btn).performClick();
        FamilyAddActivity add = Screens.open(FamilyAddActivity.class, shadowOf(file).getNextStartedActivity());

        ((EditText) add.findViewById(R.id.family_add_relation_edt)).setText("母亲");
        ((EditText) add.findViewById(R.id.family_add_name_edt)).setText("李阿姨");
        ((EditText) add.findViewById(R.id.family_add_id_card_edt)).setText("110101196201011234");
        add.findViewById(R.id.family_add_btn).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.family_add_phone_edt)).setText("13000000002");
        add.findViewById(R.id.family_add_btn).performClick();
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13000000002", State.str(State.find("family_links", "idnumber2", "110101196201011234"), "bcode"));
    }
}
