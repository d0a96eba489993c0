/*
 * Checks the pay method screen's Alipay path against the backend: with an Alipay app registered on
 * the package manager, paying ends in an alert starting with 支付失败, no bill turns paid, and the
 * order for the given OrderId stays unpaid with its amount in hundredths.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.PayMethodActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PayMethodTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void alipayAnswersUnpaidAndNoBillBecomesPaid() throws Exception {
        // an Alipay app that answers alipays:// links, so the code's installed check passes
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // An activity plus a VIEW filter for the alipays scheme lets a lookup for such links find
        // an app.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Launcher");
        pm.addActivityIfNotPresent(alipay);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("alipays");
        pm.addIntentFilterForActivity(alipay, links);
        // Unpaid bills are counted first so the failed payment can be shown to leave the count
        // unchanged.
        int unpaid = State.where("bills", "PayState", "0").size();

        // The url's Amount and OrderId are what the backend records: 495.1 is stored as 49510
        // under OrderId 1201/1717000000.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class)
                .putExtra("title", "缴费").putExtra("amount", "495.1")
                .putExtra("url", "http://pay.example:8088/api/cmbpay/CmbPayAliPay.ashx?ukey=13800000001&Amount=495.1&OrderId=1201/1717000000");
        PayMethodActivity screen = Robolectric.buildActivity(PayMethodActivity.class, intent).setup().get();
        screen.findViewById(R.id.ll_pay).performClick();
        // The pay result comes back asynchronously, so the test waits for the alert before reading
        // it.
        TestSupport.waitFor(() -> Screens.alert() != null);

        assertTrue(shadowOf(Screens.alert()).getMessage().toString().startsWith("支付失败"));
        assertEquals(unpaid, State.where("bills", "PayState", "0").size());
        JsonObject order = State.where("orders", "OrderId", "1201/1717000000").get(0);
        assertEquals("unpaid", State.str(order, "status"));
        assertEquals(49510, order.get("amount").getAsInt());
    }
}
