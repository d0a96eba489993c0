/*
 * Opens PayActivity for unpaid order 75 with an amount and product name, taps the pay row and
 * reads the message of the latest alert dialog that is not a progress dialog. One test registers
 * an activity for the Alipay URI and expects a failure message with the order still at status 1;
 * the other registers none and expects the install hint.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.android.tlkj.wuyou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
    }

    private static PayActivity pay() throws Exception {
        // Amount, product name and order id are the extras PayActivity is given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("Amount", "29.90").putExtra("productName", "商品购买").putExtra("orderId", "75");
        return Mall.start(PayActivity.class, intent);
    }

    /**
     * Waits past any progress dialog to a real alert, then returns the text of its message view.
     */
    private static String alert() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Alipay takes the server's order string and answers unpaid; the order stays unpaid. */
    @Test
    public void alipayAnswersUnpaid() throws Exception {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        pay().findViewById(R.id.ll_pay).performClick();
        String shown = alert();
        assertTrue(shown, shown.startsWith("支付失败"));
        assertEquals(1, State.find("mall_orders", "id", "75").get("status").getAsInt());
    }

    /** Without the Alipay app there is only the hint to install it. */
    @Test
    public void noAlipayApp() throws Exception {
        pay().findViewById(R.id.ll_pay).performClick();
        assertTrue(alert().startsWith("手机未安装支付宝"));
    }
}
