/*
 * Drives the fee-payment screen against the test backend as two different accounts. For an account
 * with a room, the test confirms the room prompt, waits for the tabs and then reads the visible
 * digit cells to check the unpaid total. It then taps pay and checks the amount and URL handed to
 * the payment-method screen. An account with no room should get only the bind-room message.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.PayMethodActivity;
import com.android.tlkj.wuyou.ui.activity.Payment5Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentBillsTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void chosenRoomShowsItsUnpaidTotalAndPayOpensThePaymentMethods() throws Exception {
        // This account is expected to have at least one room, so the screen asks which room to
        // use.
        TestSupport.login("13800000001", "123456");
        Payment5Activity screen = Screens.start(Payment5Activity.class, "费用缴纳");
        // Screens.alert ignores progress dialogs, so the wait ends only when a real prompt is on
        // screen.
        TestSupport.waitFor(() -> Screens.alert() != null);
        assertEquals("请选择房间号", shadowOf(Screens.alert()).getTitle().toString());
        // The positive button takes the room as offered, and the tabs are filled in after this.
        Screens.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        TestSupport.waitFor(() -> tabs.getTabCount() > 0);

        // 180 + 180 + 36.50 + 98.60 unpaid; the parking fee in collection and the paid months are not due
        StringBuilder digits = new StringBuilder();
        // Each digit of the total sits in its own cell and unused cells are hidden, so only
        // visible cells are joined. For example 495.10 gives 4, 9, 5, 1, 0 and the string 49510,
        // with no decimal point.
        for (int id : new int[] {R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6, R.id.number7}) {
            TextView cell = screen.findViewById(id);
            if (cell.getVisibility() == View.VISIBLE) {
                digits.append(cell.getText());
            }
        }
        assertEquals("49510", digits.toString());
        assertEquals(4, tabs.getTabCount());

        screen.findViewById(R.id.setting_exit).performClick();
        // The pay tap is expected to start the payment-method screen with the amount and a payment
        // URL as extras.
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayMethodActivity.class.getName(), pay.getComponent().getClassName());
        // The extra drops the trailing zero: 495.10 becomes 495.1.
        assertEquals("495.1", pay.getStringExtra("amount"));
        assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").contains("&Amount=495.1&OrderId=1201/"));
    }

    @Test
    public void userWithoutARoomIsAskedToBindOne() throws Exception {
        TestSupport.login("13800000003", "123456");
        Screens.start(Payment5Activity.class, "费用缴纳");
        TestSupport.waitFor(() -> Screens.alert() != null);
        assertEquals("请绑定房间号！", shadowOf(Screens.alert()).getMessage().toString());
        // Clears the recorded dialogs so later calls to Screens.alert in this run do not find this
        // dialog.
        ShadowAlertDialog.reset();
    }
}
