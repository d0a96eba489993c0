/*
 * Checks mobile data top-up: a typed number is grouped with spaces, the package grid becomes
 * usable with four sizes and two offers listed, and paying an offer through Alipay ends in a 支付失败
 * toast.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.isnew.CHLLActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CHLLTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void phoneNumberListsThePackagesAndAlipayAnswersUnpaid() throws Exception {
        CHLLActivity screen = Screens.start(CHLLActivity.class, "流量充值");
        EditText phone = screen.findViewById(R.id.phone);
        // the user taps the field first (Robolectric keeps the focused view apart)
        shadowOf(screen).setCurrentFocus(phone);
        // Digits go in one at a time so the formatting reacts to each keystroke as in typing;
        // eleven digits end up in groups of 3, 4 and 4.
        for (char c : "13012345678".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        assertEquals("130 1234 5678", phone.getText().toString());
        GridView sizes = screen.findViewById(R.id.gridview);
        // Package counts are read only once the grid is enabled, which the test takes as the sign
        // that loading for the number has finished.
        TestSupport.waitFor(sizes::isEnabled);
        // 30M (local and national), 100M, 500M, 1G, cheapest first
        assertEquals(4, sizes.getAdapter().getCount());
        ListView offers = screen.findViewById(R.id.listview);
        assertEquals(2, offers.getAdapter().getCount());

        View offer = offers.getAdapter().getView(0, null, offers);
        offer.findViewById(R.id.buy).performClick();
        Dialog payWays = ShadowDialog.getLatestDialog();
        // Chooses Alipay in the pay-way dialog that the buy button opened.
        payWays.findViewById(R.id.zhifubao).performClick();
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
