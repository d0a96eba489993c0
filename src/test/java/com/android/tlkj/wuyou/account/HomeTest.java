/*
 * Tests the home screen against the backend that TestSupport points the HTTP proxy at. Each test
 * registers a NoticeService binder, logs in a seeded user through the app's real login request,
 * and builds HomeActivity. It then clicks views and checks three things: which activity the click
 * started, what the screen shows once replies arrive, and what the backend's State or the stored
 * user holds. LoginTest and MeTest reuse home, started and noticeServiceBinds, so those helpers
 * must keep their order of steps and their result formats.
 */
package com.android.tlkj.wuyou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.polling.NoticeService;
import com.android.tlkj.wuyou.ui.activity.HomeActivity;
import com.android.tlkj.wuyou.ui.fragment.AtHomeFragment;
import com.android.tlkj.wuyou.ui.fragment.LSServiceFragment;
import com.android.tlkj.wuyou.ui.fragment.SettingFragment;
import com.android.tlkj.wuyou.util.SPUtils;
import com.example.jack.jxshequ.Home_Page;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once before any test of the class, so every test here shares one backend state, and a
     * State change made by one test is seen by the tests JUnit runs after it.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /** As Android does, binding NoticeService hands over the binder of a running service. */
    static void noticeServiceBinds() {
        // The service is created through Robolectric, and the binder its onBind returns is
        // registered for NoticeService's component name, so a later bindService from the app gets
        // that binder.
        Application app = RuntimeEnvironment.getApplication();
        NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NoticeService.class), service.onBind(null));
    }

    /**
     * The order matters: the binding is registered and the user is stored before the activity
     * exists, because setup runs create, start and resume at once. The 500 ms settle then lets the
     * first network replies reach the main looper.
     */
    static HomeActivity home(String uid) throws Exception {
        noticeServiceBinds();
        TestSupport.login(uid, "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle(500);
        return home;
    }

    /**
     * Takes the next recorded start off the queue, so each call moves one step along it. The short
     * class name loses its package prefix through the greedy regex, for example
     * ".ui.activity.RepairActivity" becomes "RepairActivity", and then the url extra is appended.
     * With no url extra the result is "RepairActivity null", which is why callers compare with
     * startsWith.
     */
    static String started(Activity from) throws Exception {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + intent.getStringExtra("url");
    }

    @Test
    public void dashboardShowsTheBackendContentAndStartsTheBackgroundWork() throws Exception {
        HomeActivity home = home("13800000001");
        // Tab 0's fragment is looked up by the tag it is added under.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Fragment_1") instanceof AtHomeFragment);
        TextView notice = home.findViewById(R.id.notice);
        // The badge is hidden until the notice reply arrives, so the test waits for it to show.
        TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        // the project's notices the user has not read
        int unread = State.where("notices", "xmid", "1").size() - State.where("notice_reads", "uid", "13800000001").size();
        assertEquals(String.valueOf(unread), notice.getText().toString());
        TextView line = home.findViewById(R.id.push_notice_text);
        TestSupport.waitFor(() -> line.getText().length() > 0);
        GridView goods = home.findViewById(R.id.gv_goods);
        TestSupport.waitFor(() -> goods.getAdapter().getCount() > 0);
        // the splash pack of the project is downloaded for the next start
        TestSupport.waitFor(() -> !"".equals(SPUtils.get(home, "bagurl0", "")));
        assertEquals("2024.05", SPUtils.get(home, "bagversion", ""));
        // notice polling is scheduled
        assertTrue(shadowOf(home.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm() != null);
    }

    @Test
    public void tabsAndGridEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = home("13800000001");
        // The two arrays are paired by index. The last entry, the pushed notice line, opens the
        // same screen as the notice menu.
        int[] menus = {R.id.menu_payment, R.id.menu_complain, R.id.menu_notice, R.id.menu_news, R.id.menu_call,
                R.id.menu_service_star, R.id.menu_industry, R.id.menu_video, R.id.push_notice};
        String[] screens = {"RepairActivity", "ComplainActivity", "TZGGActivity", "DefaultWebViewActivity", "DefaultWebViewActivity",
                "HealthHousekeeperActivity", "JiFenActivity", "Payment5Activity", "TZGGActivity"};
        for (int i = 0; i < menus.length; i++) {
            // Each click's start is consumed before the next click, which keeps the start queue in
            // step with the arrays.
            home.findViewById(menus[i]).performClick();
            String screen = started(home);
            assertTrue(screen, screen.startsWith(screens[i]));
        }
        // Tab 1 only swaps the fragment and starts no activity, so the test settles instead of
        // calling started.
        home.findViewById(R.id.home_tab1).performClick();
        TestSupport.settle(300);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Fragment_2") instanceof LSServiceFragment);
        home.findViewById(R.id.home_tab2).performClick();
        assertTrue(started(home).startsWith("Social2Activity"));
        home.findViewById(R.id.home_tab4).performClick();
        TestSupport.settle(300);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Fragment_5") instanceof SettingFragment);
        // Opening the mall also writes the signed-in uid into the "uid" preferences file, which
        // the last assertion compares with the stored user.
        home.findViewById(R.id.home_tab3).performClick();
        assertTrue(started(home).startsWith("Home_Page"));
        assertEquals(User.getUserFromDb().uid, home.getSharedPreferences("uid", 0).getString("uid", ""));
    }

    /** 养老服务 right after logging in: the mall opens with its feed and the user, as from tab 3. */
    @Test
    public void elderCareOpensTheMallWithTheUser() throws Exception {
        HomeActivity home = home("13800000001");
        home.findViewById(R.id.home_yanglao_btn).performClick();
        // The mall is built with the recorded intent, so it receives whatever extras the home
        // screen put on it.
        Home_Page page = Robolectric.buildActivity(Home_Page.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView feed = page.findViewById(R.id.home_listview);
        TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        assertEquals("张三", page.userBean.getName());
    }

    @Test
    public void incompleteProfileIsSentToTheCompletionPageUntilItIsDone() throws Exception {
        // This user is seeded with a STATE other than 0; the test sets it to 0 further down. While
        // that holds, entries are redirected to the completion page, with the uid as ukey.
        HomeActivity home = home("13800000003");
        home.findViewById(R.id.menu_payment).performClick();
        assertTrue(started(home).startsWith("DefaultWebViewActivity http://portal.example:8088/Account/Complete.aspx?ukey=13800000003"));
        home.findViewById(R.id.home_tab2).performClick();
        // Tab 2 starts the completion page for a result, and the request intent kept here is the
        // one receiveResult must be given.
        Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(page.getStringExtra("url").contains("Complete.aspx"));

        // the page completes the profile on the server; back on the home screen the user is read again
        State.find("users", "uid", "13800000003").addProperty("STATE", 0);
        // Even a canceled result with no data makes the home screen fetch the user again. The wait
        // below ends only once the stored user shows the STATE 0 set on the backend.
        shadowOf(home).receiveResult(page, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> User.getUserFromDb().STATE == 0);
    }
}
