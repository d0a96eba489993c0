/*
 * Tests the prepay screen. It picks the first fee type from the popup, then shows that a zero
 * amount and an oversized amount each get the same toast and add no order. An amount of 200 then
 * creates a prepay order. That order is found as the last row in the backend's orders table and
 * checked against the URL of the payment page the screen opens.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.PrepayActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PrepayTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void zeroOrOverlargeAmountIsRefusedAndAnAmountMakesAPrepayOrder() throws Exception {
        TestSupport.login("13800000001", "123456");
        PrepayActivity screen = Screens.start(PrepayActivity.class, "费用预缴");
        // The fee-type list appears in a popup window after data loads, so the test waits for it
        // before tapping item 0.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("物业费预缴", ((TextView) screen.findViewById(R.id.type)).getText().toString());

        List<JsonObject> orders = State.table("orders");
        // The order count is taken before the refused attempts, so the later size check shows that
        // neither attempt stored an order.
        int before = orders.size();
        EditText money = screen.findViewById(R.id.money);
        // 3000000000 is larger than the int maximum of 2147483647. Both it and 0 get the same
        // prompt.
        for (String refused : new String[] {"0", "3000000000"}) {
            // Clears earlier toasts so each assertion sees only the toast from its own click.
            ShadowToast.reset();
            money.setText(refused);
            screen.findViewById(R.id.button).performClick();
            assertEquals("请输入金额...", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, orders.size());

        money.setText("200");
        screen.findViewById(R.id.button).performClick();
        // The helper takes the newest order and checks that the started page's URL ends with this
        // fragment followed by that order's orderNo.
        JsonObject order = Screens.orderOpenedInPaymentPage(screen, "&prepay=1&order=");
        assertEquals("prepay", State.str(order, "type"));
        // The amount is stored in hundredths: an input of 200 is stored as 20000.
        assertEquals(20000, order.get("amount").getAsInt());
        assertEquals("1", State.str(order, "typeid"));
    }
}
