/*
 * Checks that each of the four payment menu entries starts its own screen and finishes the menu.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.PayRecordActivity;
import com.android.tlkj.wuyou.ui.activity.Payment2Activity;
import com.android.tlkj.wuyou.ui.activity.PrepayActivity;
import com.android.tlkj.wuyou.ui.isnew.CHLLActivity;
import com.android.tlkj.wuyou.ui.isnew.JaoFeiTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JaoFeiTypeTest {

    @Test
    public void eachMenuEntryOpensItsScreenAndClosesTheMenu() {
        // entries and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] entries = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        Class<?>[] screens = {Payment2Activity.class, PrepayActivity.class, PayRecordActivity.class, CHLLActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // A fresh menu is built for each entry because each click finishes the menu it was
            // made on.
            JaoFeiTypeActivity menu = Screens.start(JaoFeiTypeActivity.class, "费用缴纳");
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
    }
}
