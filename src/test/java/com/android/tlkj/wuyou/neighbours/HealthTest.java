/*
 * Robolectric tests of the health screens: the health manager, the report query with its SMS code,
 * the report list and detail, family files, and how failed or unreadable replies are handled. Some
 * tests change the http.proxyPort system property: offline() points it at a port where nothing
 * listens, and gatewayError() points it at a server that answers 502 with plain text. proxy()
 * keeps the earlier value in the static backendPort, and the @After step puts it back and clears
 * the field. Only the first two tests log in, each as a different member.
 */
package com.android.tlkj.wuyou.neighbours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.ReportNumBean;
import com.android.tlkj.wuyou.ui.activity.FamilyAddActivity;
import com.android.tlkj.wuyou.ui.activity.FamilyFileActivity;
import com.android.tlkj.wuyou.ui.activity.FamilyFileQueryActivity;
import com.android.tlkj.wuyou.ui.activity.HealthHousekeeperActivity;
import com.android.tlkj.wuyou.ui.activity.MedicalReportActivity;
import com.android.tlkj.wuyou.ui.activity.MedicalReportListActivity;
import com.android.tlkj.wuyou.ui.activity.MedicalReportQueryActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import backend.State;

import org.junit.After;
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

    /**
     * The row view is built with a null convertView, so each call creates a new row from the
     * adapter.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Holds the proxy port in force before a test changed it. Null means there is nothing to
     * restore.
     */
    private static String backendPort;

    /** Sets the device's proxy setting to that port for the rest of the test. */
    private static void proxy(int port) {
        backendPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void backToTheBackend() {
        // The check skips tests that never called proxy().
        if (backendPort != null) {
            System.setProperty("http.proxyPort", backendPort);
            backendPort = null;
        }
    }

    /** A proxy port where nothing listens: every request fails. */
    private static void offline() throws Exception {
        // Port 0 lets the system pick a free loopback port. Closing the socket right away leaves
        // that port with no listener, so connections to it fail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        proxy(closed.getLocalPort());
    }

    /** A proxy that answers every request with a plain-text gateway error page. */
    private static HttpServer gatewayError() throws Exception {
        // The server is returned so the test can stop it when done.
        HttpServer gateway = TestSupport.pageServer(new int[] {502}, "502 Bad Gateway");
        proxy(gateway.getAddress().getPort());
        return gateway;
    }

    @Test
    public void theHealthManagerLeadsToTheReportQuery() throws Exception {
        TestSupport.login("13800000001", "123456");
        HealthHousekeeperActivity screen = Screens.open(HealthHousekeeperActivity.class, new Intent().putExtra("title", "管理师"));
        TestSupport.waitFor(() -> text(screen, R.id.keeper_name).equals("王医生"));
        assertEquals("擅长：慢性病管理、健康饮食", text(screen, R.id.keeper_goodat));

        screen.findViewById(R.id.keeper_reports).performClick();
        // The tap starts the next activity at once, so no wait is needed before reading the
        // recorded intent.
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
        // A seven-digit phone is refused, and the SMS button stays enabled.
        assertTrue(query.findViewById(R.id.report_btn_yanzheng).isEnabled());

        ((EditText) query.findViewById(R.id.report_phone_edt)).setText("13000000001");
        ((EditText) query.findViewById(R.id.report_id_card_edt)).setText("110101196001011234");
        query.findViewById(R.id.report_btn_query).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // Querying without a valid SMS code shows a toast and starts no activity.
        assertNull(shadowOf(query).getNextStartedActivity());

        query.findViewById(R.id.report_btn_yanzheng).performClick();
        TestSupport.waitFor(() -> "短信验证码已发送至您的手机...".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) query.findViewById(R.id.report_edit_yanzheng)).setText(State.str(State.find("sms_codes", "tel", "13000000001"), "code"));
        query.findViewById(R.id.report_btn_query).performClick();
        MedicalReportListActivity list = Screens.follow(query, MedicalReportListActivity.class);
        ListView reports = list.findViewById(R.id.report_list_view);
        TestSupport.waitFor(() -> reports.getAdapter() != null && reports.getAdapter().getCount() == 1);
        assertEquals("体检报告编号：RPT0000000000000832", text(reports, 0, R.id.item_list_id));

        shadowOf(reports).performItemClick(0);
        MedicalReportActivity report = Screens.follow(list, MedicalReportActivity.class);
        // The detail fields fill in after their request returns, so the wait is on the name
        // becoming non-empty.
        TestSupport.waitFor(() -> !text(report, R.id.report_name_tv).isEmpty());
        assertEquals("张老伯", text(report, R.id.report_name_tv));
        assertEquals("2024-03-02 00:00:00", text(report, R.id.report_date_tv));
    }

    @Test
    public void theFamilyFilesOpenAndAMemberIsAdded() throws Exception {
        MedicalReportQueryActivity report = Screens.open(MedicalReportQueryActivity.class, new Intent().putExtra("title", "体检报告"));
        ((EditText) report.findViewById(R.id.report_phone_edt)).setText("13800000001");
        ((EditText) report.findViewById(R.id.report_id_card_edt)).setText("330106199001010011");
        report.findViewById(R.id.righttext).performClick();
        FamilyFileQueryActivity query = Screens.follow(report, FamilyFileQueryActivity.class);
        ListView files = query.findViewById(R.id.family_file_list_view);
        TestSupport.waitFor(() -> files.getAdapter() != null);
        assertEquals(1, files.getAdapter().getCount());

        shadowOf(files).performItemClick(0);
        FamilyFileActivity file = Screens.follow(query, FamilyFileActivity.class);
        assertEquals("张三", text(file, R.id.family_file_name_tv));
        file.findViewById(R.id.family_file_add_btn).performClick();
        FamilyAddActivity add = Screens.follow(file, FamilyAddActivity.class);

        ((EditText) add.findViewById(R.id.family_add_relation_edt)).setText("父亲");
        ((EditText) add.findViewById(R.id.family_add_name_edt)).setText("张老伯");
        ((EditText) add.findViewById(R.id.family_add_id_card_edt)).setText("110101196001011234");
        add.findViewById(R.id.family_add_btn).performClick();
        // Relation, name and ID are filled, but the missing phone is refused first.
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.family_add_phone_edt)).setText("13000000001");
        add.findViewById(R.id.family_add_btn).performClick();
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) query.findViewById(R.id.family_file_phone_edt)).setText("13800000001");
        ((EditText) query.findViewById(R.id.family_file_id_card_edt)).setText("330106199001010011");
        // The same phone and ID are queried again, so the list reloads with the added member as
        // the second row.
        query.findViewById(R.id.family_file_btn_query).performClick();
        TestSupport.waitFor(() -> files.getAdapter().getCount() == 2);
        assertEquals("张老伯", text(files, 1, R.id.item_family_name));
        assertEquals("父亲", text(files, 1, R.id.item_family_relation));
    }

    @Test
    public void aFailedRequestIsToldNotShownAsData() throws Exception {
        offline();
        MedicalReportListActivity list = Screens.open(MedicalReportListActivity.class, new Intent().putExtra("title", "体检报告")
                .putExtra("phoneNum", "13000000000").putExtra("idCardNum", "110101199001011234"));
        TestSupport.waitFor(() -> "暂无数据...".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed request the adapter stays null, instead of being an empty or placeholder
        // list.
        assertNull(((ListView) list.findViewById(R.id.report_list_view)).getAdapter());

        // Resetting toasts keeps the next wait from matching the earlier toast that had the same
        // text.
        ShadowToast.reset();
        ReportNumBean reportNum = new ReportNumBean();
        reportNum.pk_tjxxcontent = "RPT0000000000000831";
        MedicalReportActivity report = Screens.open(MedicalReportActivity.class, new Intent().putExtra("title", "体检报告").putExtra("reportNumBean", reportNum));
        TestSupport.waitFor(() -> "暂无数据...".equals(ShadowToast.getTextOfLatestToast()));
        // The name field keeps its empty text when the report request fails.
        assertEquals("", text(report, R.id.report_name_tv));

        ShadowToast.reset();
        FamilyFileQueryActivity files = Screens.open(FamilyFileQueryActivity.class, new Intent().putExtra("title", "家属报告")
                .putExtra("phoneNum", "13000000000").putExtra("idCardNum", "110101199001011234"));
        TestSupport.waitFor(() -> "暂无数据...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) files.findViewById(R.id.family_file_list_view)).getAdapter());
    }

    @Test
    public void anUnreadableReplyIsAFailure() throws Exception {
        HttpServer gateway = gatewayError();
        FamilyAddActivity add = Screens.open(FamilyAddActivity.class, new Intent().putExtra("title", "添加家庭档案")
                .putExtra("phone", "13800000001").putExtra("idcard", "330106199001010011"));
        ((EditText) add.findViewById(R.id.family_add_relation_edt)).setText("母亲");
        ((EditText) add.findViewById(R.id.family_add_name_edt)).setText("李阿姨");
        ((EditText) add.findViewById(R.id.family_add_id_card_edt)).setText("110101196201011234");
        ((EditText) add.findViewById(R.id.family_add_phone_edt)).setText("13000000002");
        add.findViewById(R.id.family_add_btn).performClick();
        // The 502 page cannot be read as a reply, so adding a member ends with the "暂无数据..."
        // toast.
        TestSupport.waitFor(() -> "暂无数据...".equals(ShadowToast.getTextOfLatestToast()));

        MedicalReportQueryActivity query = Screens.open(MedicalReportQueryActivity.class, new Intent().putExtra("title", "体检报告"));
        query.findViewById(R.id.report_btn_yanzheng).performClick();
        TestSupport.waitFor(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
        // After "网络错误!" the SMS button is enabled again.
        assertTrue(query.findViewById(R.id.report_btn_yanzheng).isEnabled());
        gateway.stop(0);
    }
}
