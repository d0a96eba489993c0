/*
 * Checks the daily sign-in screen: one sign-in turns today's calendar cell red and raises the
 * saved score to 125, and a second try the same day is turned down by the backend with the score
 * unchanged.
 */
package com.android.tlkj.wuyou.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.QianDaoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void signingAddsPointsOnceADay() throws Exception {
        TestSupport.login("13800000001", "123456");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QianDaoActivity.class).putExtra("title", "签到有礼");
        QianDaoActivity activity = Robolectric.buildActivity(QianDaoActivity.class, start).setup().get();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Day cells are found by resource name from the day of the month padded to two digits, so
        // day 5 gives "t05".
        TextView todayCell = activity.findViewById(activity.getResources().getIdentifier(String.format("t%02d", today), "id", activity.getPackageName()));
        // The fixed wait lets whatever the screen loads on start colour the calendar, so the check
        // that today is not yet red is meaningful.
        TestSupport.settle(1000);
        assertTrue(todayCell.getCurrentTextColor() != Color.parseColor("#FE0000"));

        activity.findViewById(R.id.qiandao).performClick();
        TestSupport.waitFor(() -> todayCell.getCurrentTextColor() == Color.parseColor("#FE0000"));
        // The score is read back from the local database, and the toast must show the same new
        // total.
        assertEquals("125", User.getUserFromDb().Score);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("125"));

        // a second sign-in the same day is refused by the backend with its message
        activity.findViewById(R.id.qiandao).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("今天已经签到过了"));
        assertEquals("125", User.getUserFromDb().Score);
    }
}
