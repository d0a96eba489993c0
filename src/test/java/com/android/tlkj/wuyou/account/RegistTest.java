/*
 * Robolectric tests that drive the registration screen through its form and check the dialogs,
 * toasts and backend rows that result. open() starts the activity and blocks until the "captchas"
 * table has a row, because register() reads the captcha code from that row. register() then fills
 * the phone, captcha, SMS code, both passwords and the agreement checkbox, and taps register. The
 * helpers are static and share no state. The order inside register() matters: the SMS code can
 * only be read from "sms_codes" after the send-code toast has appeared.
 */
package com.android.tlkj.wuyou.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.RegistActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    /**
     * Each of the other tests registers its own number, so the "users" row each test checks was
     * written by that test.
     */
    private static final String PHONE = "13900000009";

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    private static RegistActivity open() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class).putExtra("title", "注册");
        RegistActivity activity = Robolectric.buildActivity(RegistActivity.class, start).setup().get();
        // Without this wait, register()'s get(0) on the captcha table could hit an empty list and
        // throw.
        TestSupport.waitFor(() -> !State.table("captchas").isEmpty());
        return activity;
    }

    private static void type(RegistActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Comparing as text.equals(latest) keeps a null latest toast from throwing before any toast
     * has been shown.
     */
    private static void expectToast(RegistActivity activity, int button, String text) throws Exception {
        activity.findViewById(button).performClick();
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the form for the phone (captcha, SMS code, password abc12345, agreement) and registers. */
    private static void register(RegistActivity activity, String phone) throws Exception {
        type(activity, R.id.edit_phone, phone);
        type(activity, R.id.edit_code, State.str(State.table("captchas").get(0), "code"));
        // Waiting for this toast ensures the SMS request has finished, so the next line can find
        // this phone's row in "sms_codes".
        expectToast(activity, R.id.btn_yanzheng, "短信验证码已发送至您的手机...");

        type(activity, R.id.edit_yanzheng, State.str(State.find("sms_codes", "tel", phone), "code"));
        type(activity, R.id.edit_password, "abc12345");
        type(activity, R.id.edit_password2, "abc12345");
        // Clicking toggles the checkbox, and it starts unchecked: the third test gets the
        // agreement toast before clicking it.
        activity.findViewById(R.id.checkbox).performClick();
        // There is no wait here, so each caller waits for the outcome it expects.
        activity.findViewById(R.id.btn_regist).performClick();
    }

    @Test
    public void registersWithCaptchaAndSmsCodeThenPicksTheCommunity() throws Exception {
        RegistActivity activity = open();
        register(activity, PHONE);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The first entry of the community pick list comes from the seeded "projects" table.
        assertEquals("阳光花园", pick.getListView().getAdapter().getItem(0));
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "注册成功，是否跳转到登录页...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog is expected to finish the activity, so the test waits on
        // isFinishing.
        TestSupport.waitFor(activity::isFinishing);

        JsonObject member = State.find("memberships", "uid", PHONE);
        // The community confirmed with the positive button is recorded as xmid "1" on the new
        // membership row.
        assertEquals("1", State.str(member, "xmid"));
        assertEquals("abc12345", State.str(State.find("users", "uid", PHONE), "pwd"));
    }

    @Test
    public void registeringWhenNoCommunityIsListedKeepsTheAccount() throws Exception {
        String phone = "13900000007";
        // The test clears the live list and keeps a copy in "seeded", so the finally block can put
        // the rows back.
        List<JsonObject> projects = State.table("projects");
        List<JsonObject> seeded = new ArrayList<>(projects);
        projects.clear();
        try {
            register(open(), phone);
            // With no community to pick, the test waits until the request's progress dialog is the
            // latest dialog and has closed, and no pick list appears.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                    && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("abc12345", State.str(State.find("users", "uid", phone), "pwd"));
        } finally {
            // This runs even when the assertion fails, so later tests still see the seeded
            // projects.
            projects.addAll(seeded);
        }
    }

    @Test
    public void checksPhonePasswordsAndAgreementBeforeSending() throws Exception {
        RegistActivity activity = open();
        String phone = "13900000008";
        // Ten digits: the register button and the SMS button both reject it before anything else
        // is checked.
        type(activity, R.id.edit_phone, "1390000000");
        expectToast(activity, R.id.btn_regist, "请输入11位手机号码");
        expectToast(activity, R.id.btn_yanzheng, "请输入11位手机号码");
        type(activity, R.id.edit_phone, phone);
        expectToast(activity, R.id.btn_yanzheng, "请输入右侧图片验证码...");
        type(activity, R.id.edit_password, "12345");
        // Five characters fall below the accepted 6 to 14 range.
        expectToast(activity, R.id.btn_regist, "请输入6位-14位长度的密码");
        type(activity, R.id.edit_password, "123456");
        // "000000" is a wrong SMS code, kept so the last step reaches the backend and gets
        // rejected there.
        type(activity, R.id.edit_yanzheng, "000000");
        type(activity, R.id.edit_password2, "654321");
        expectToast(activity, R.id.btn_regist, "输入的密码不一致...");
        type(activity, R.id.edit_password2, "123456");
        expectToast(activity, R.id.btn_regist, "请同意并愿意接受《无忧社区》用户协议");

        // the backend refuses a wrong SMS code with its message
        activity.findViewById(R.id.checkbox).performClick();
        expectToast(activity, R.id.btn_regist, "短信验证码错误");
        // A code the backend refuses leaves no user row for the phone.
        assertEquals(null, State.find("users", "uid", phone));
    }
}
