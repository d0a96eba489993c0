/*
 * Tests start-up and login. The launcher intent starts WelcomeActivity; with no stored user it
 * goes through HomeActivity to LoginActivity, and from there typed credentials lead home or, for a
 * user with several projects, to the project picker first. One test serves an HTML page with
 * status 200 or 502 in place of the backend and checks that a stored user still reaches home.
 * Before each test the stored user is removed and the NoticeService binder is registered. The
 * helper next turns each recorded start into a running activity, so a flow can go on screen by
 * screen.
 */
package com.android.tlkj.wuyou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.HomeActivity;
import com.android.tlkj.wuyou.ui.activity.LoginActivity;
import com.android.tlkj.wuyou.ui.activity.SelectProjectActivity;
import com.android.tlkj.wuyou.ui.activity.WelcomeActivity;

import com.sun.net.httpserver.HttpServer;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs once per class and shares one backend state across the tests here.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /**
     * Removing the user makes each test start logged out. The binder is registered because every
     * path here can reach HomeActivity, which binds NoticeService.
     */
    @Before
    public void noUser() {
        User.deleteUser();
        HomeTest.noticeServiceBinds();
    }

    /** The activity the given one started last, as Android would start it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Only fills the fields and clicks; the request runs asynchronously, so callers wait through
     * next or waitFor.
     */
    private static void logIn(LoginActivity login, String uid, String pwd) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(uid);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void startWithoutUserLogsInAndReachesHome() throws Exception {
        // The package manager's launcher intent gives WelcomeActivity the same action and category
        // as a launch from the home screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        HomeActivity redirect = next(welcome, HomeActivity.class);
        LoginActivity login = next(redirect, LoginActivity.class);

        logIn(login, "13800000001", "123456");
        HomeActivity home = next(login, HomeActivity.class);
        User user = User.getUserFromDb();
        assertEquals("123456", user.localPwd);
        // A user with a single project gets that project's xmid saved without any picker.
        assertEquals("1", login.getSharedPreferences("xmid", 0).getString("xmid", ""));
        assertEquals("阳光花园", ((android.widget.TextView) home.findViewById(R.id.titleText)).getText().toString());
        for (int tab : new int[] {R.id.home_tab0, R.id.home_tab1, R.id.home_tab2, R.id.home_tab3, R.id.home_tab4}) {
            assertTrue(home.findViewById(tab).isShown());
        }
    }

    @Test
    public void startWithAStoredUserGoesHomeWhenTheLoginReplyIsAPageOrAFailure() throws Exception {
        // A user is stored first, through the real backend, before requests are redirected.
        TestSupport.login("13800000001", "123456");
        // A one-element array, so the server handler reads the code current at each request while
        // the loop changes it.
        final int[] status = {200};
        HttpServer portal = TestSupport.pageServer(status, "<html>请先登录网络</html>");
        // The backend port is saved so the finally block can restore it. Otherwise later tests
        // would send requests to the portal server, which is stopped by then.
        String backendPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Both an HTML page with 200 and a 502 must leave the stored user in place and still
            // lead home.
            for (int code : new int[] {200, 502}) {
                status[0] = code;
                WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
                TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
                assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
                assertEquals("13800000001", User.getUserFromDb().uid);
            }
        } finally {
            System.setProperty("http.proxyPort", backendPort);
            portal.stop(0);
        }
    }

    @Test
    public void wrongPasswordShowsTheBackendMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13800000001", "654321");
        // The wait is on the latest toast's text, since the reply arrives asynchronously.
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login starts nothing and stores no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(User.getUserFromDb());
    }

    @Test
    public void severalProjectsArePickedOnTheirScreenAndKeptOnRestart() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This seeded user belongs to two projects, so login leads to the picker rather than home.
        logIn(login, "13800000002", "123456");
        SelectProjectActivity select = next(login, SelectProjectActivity.class);
        RadioGroup group = select.findViewById(R.id.radiogroup);
        // One radio button is shown per project, and the first one is chosen.
        assertEquals(2, group.getChildCount());
        group.getChildAt(0).performClick();
        select.findViewById(R.id.commit_but).performClick();
        shadowOf(next(select, HomeActivity.class)).getNextStartedActivity(); // its permission request

        // the app starts again and logs in anew in the background
        Intent launcher = login.getPackageManager().getLaunchIntentForPackage(login.getPackageName());
        next(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get(), HomeActivity.class);
        // The fresh login must keep the picked project's name, room and xmid, and not fall back to
        // the other project.
        assertEquals("阳光花园", User.getUserFromDb().xmmc);
        assertEquals("301", User.getUserFromDb().roomid);
        assertEquals(login.getSharedPreferences("xmid", 0).getString("xmid", ""), User.getUserFromDb().xmid);
    }
}
