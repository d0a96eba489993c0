/*
 * Tests the electricity payment fragment: an amount below 100 is refused with a toast and creates
 * no order, while 150 creates an electric order whose id is then opened in the payment page.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.fragment.PayDianFeiFragment;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PayDianFeiTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void amountOutsideTheRangeIsRefusedAndOneInsideMakesAnElectricityOrder() throws Exception {
        TestSupport.login("13800000001", "123456");
        // the fragment has no host screen in the app; any activity holds it here
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PayDianFeiFragment()).commitNow();
        List<JsonObject> orders = State.table("orders");
        // The order count is taken before any click so the refused amount can be shown to add no
        // order.
        int before = orders.size();
        EditText money = host.findViewById(R.id.edittext);

        money.setText("50");
        host.findViewById(R.id.btn).performClick();
        assertEquals("请输入100-10000内的缴费数额", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders.size());

        money.setText("150");
        host.findViewById(R.id.btn).performClick();
        JsonObject order = Screens.orderOpenedInPaymentPage(host, "&electir=1&order=");
        assertEquals("electric", State.str(order, "type"));
        // The amount is stored in hundredths: 150 becomes 15000.
        assertEquals(15000, order.get("amount").getAsInt());
    }
}
