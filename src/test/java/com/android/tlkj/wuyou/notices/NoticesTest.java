/*
 * Drives the notices features against the test backend: the notices list opening a notice's
 * detail, notifications built by NotificationUtils, and polling, where NoticeUtils schedules an
 * alarm whose intent starts NoticeService, which posts notifications. The backend is switched on
 * once for the class, and before each test its state is reset and the same account signs in, so
 * every test starts from the same notice data. Screens and the service load data in the
 * background, so each check waits with TestSupport.waitFor rather than asserting at once.
 */
package com.android.tlkj.wuyou.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.polling.NoticeService;
import com.android.tlkj.wuyou.polling.NoticeUtils;
import com.android.tlkj.wuyou.polling.NotificationUtils;
import com.android.tlkj.wuyou.ui.activity.MessageItem2Activity;
import com.android.tlkj.wuyou.ui.activity.MessageItemActivity;
import com.android.tlkj.wuyou.ui.isnew.TZGGActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Before
    public void signIn() throws Exception {
        // Resetting before the login keeps data one test changes, such as notices a poll has
        // already delivered, from reaching the next test.
        Backend.reset();
        TestSupport.login("13800000001", "123456");
    }

    @Test
    public void theNoticesListOpensANotice() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TZGGActivity.class).putExtra("title", "通知公告");
        TZGGActivity list = Robolectric.buildActivity(TZGGActivity.class, start).setup().get();
        final ListView listView = list.findViewById(R.id.listview);
        // The list fills from a backend request after setup, so the test waits for the two notices
        // before reading anything.
        TestSupport.waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals("通知公告", ((TextView) list.findViewById(R.id.titleText)).getText().toString());

        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built by hand from the intent the tap produced.
        shadowOf(listView).performItemClick(0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        MessageItemActivity item = Robolectric.buildActivity(MessageItemActivity.class, opened).setup().get();
        assertEquals("电梯年检安排", ((TextView) item.findViewById(R.id.message_item_title_text)).getText().toString());
        assertEquals("2024-05-12 10:30:00", ((TextView) item.findViewById(R.id.message_item_time_text)).getText().toString());
        assertTrue(((TextView) item.findViewById(R.id.message_item_content_text)).getText().toString().contains("电梯依次年检"));
        assertEquals("阳光花园物业服务中心", ((TextView) item.findViewById(R.id.message_item_author_text)).getText().toString());
        // The web page URL carries the notice id and the signed-in account's number as ukey, which
        // ties this check to the login done in signIn.
        assertEquals("http://service.example:8088/Notice/View.aspx?id=102&ukey=13800000001",
                shadowOf((WebView) item.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void eachNotificationOpensItsOwnNotice() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The two notices are posted under different ids, 1 and 2, so the check below can look at
        // the first one after the second has been posted.
        for (String title : new String[] {"停水通知", "停电通知"}) {
            NewsHeader notice = new NewsHeader();
            notice.title = title;
            NotificationUtils.sendNotification(app, notice, title.equals("停水通知") ? 1 : 2);
        }
        // Notification 1's pending intent must still carry its own notice after the second was
        // sent; if both shared one pending intent whose extras were updated, this would read the
        // second title.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("停水通知", ((NewsHeader) tapped.getSerializableExtra("messageitem")).title);
    }

    @Test
    public void pollingNotifiesEachNewNoticeOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The interval is passed in seconds and appears on the scheduled alarm in milliseconds: 30
        // becomes 30000.
        NoticeUtils.startPollingService(app, 30, NoticeService.class, NoticeService.ACTION);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(30000L, alarm.getIntervalMs());
        // The intent inside the alarm's pending intent is the one used to build the service, so
        // the service runs as the alarm would start it.
        Intent polled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NoticeService.ACTION, polled.getAction());

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class, polled).create();
        // Each startCommand call acts as one alarm firing; start ids 1, 2 and 3 are three
        // successive polls.
        service.startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification first = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("端午节社区活动", shadowOf(first).getContentTitle().toString());

        Intent tapped = shadowOf(first.contentIntent).getSavedIntent();
        MessageItem2Activity item = Robolectric.buildActivity(MessageItem2Activity.class, tapped).setup().get();
        assertEquals("端午节社区活动", ((TextView) item.findViewById(R.id.message_item_title_text)).getText().toString());

        // the next poll brings the next unseen notice; the read one (101) never comes
        service.startCommand(0, 2);
        // The second notice is looked up by NotificationUtils.NOTIFICATION_ID and the wait ends
        // once that notification's title is the next notice's.
        TestSupport.waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID);
            return n != null && "电梯年检安排".equals(shadowOf(n).getContentTitle().toString());
        });
        // Clearing everything first means any notification seen after the third poll must have
        // come from that poll.
        NotificationUtils.cancel(app);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        service.startCommand(0, 3);
        // When nothing should be posted there is no condition to wait for, so background work gets
        // a fixed 1500 ms before the count is checked again.
        TestSupport.settle(1500);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
