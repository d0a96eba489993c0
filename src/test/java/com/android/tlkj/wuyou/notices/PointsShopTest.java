/*
 * Walks the points shop from the gift list through a gift's detail to redemption against the test
 * backend. The list is narrowed with the sort and category dialogs, a row opens JiFenItemActivity,
 * whose store choice depends on a device location the test sets first, and a redemption is checked
 * both in the locally saved User and in the backend tables read through State. A last step makes
 * the local score disagree with the backend's to show that the backend's refusal reaches the user
 * as a dialog.
 */
package com.android.tlkj.wuyou.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.JiFenGood;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.isnew.JiFenActivity;
import com.android.tlkj.wuyou.ui.isnew.JiFenItemActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class PointsShopTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /** Picks row `which` of the latest single-choice dialog and confirms it. */
    private static void choose(int which) {
        // The row is clicked before the positive button so the dialog has a checked item when it
        // is confirmed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Rows are read from the adapter's data rather than from row views, so checks do not depend on
     * which rows are laid out.
     */
    private static JiFenGood row(ListView list, int i) {
        return (JiFenGood) list.getAdapter().getItem(i);
    }

    @Test
    public void giftsAreFilteredSortedAndRedeemedAgainstThePoints() throws Exception {
        TestSupport.login("13800000001", "123456");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JiFenActivity.class).putExtra("title", "积分商店");
        JiFenActivity shop = Robolectric.buildActivity(JiFenActivity.class, start).setup().get();
        final ListView list = shop.findViewById(R.id.listview);
        // The null check keeps the condition from throwing while the list has no adapter yet.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        shop.findViewById(R.id.fenlei3).performClick();
        choose(3); // 价格升序
        // Sorted by needed points ascending, the 40-point gift comes first and the 300-point gift
        // last.
        TestSupport.waitFor(() -> "40".equals(row(list, 0).gneedscore));
        assertEquals("300", row(list, 2).gneedscore);

        shop.findViewById(R.id.fenlei1).performClick();
        choose(2); // 食品饮料
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("五常大米5kg", row(list, 0).gtitle);

        shop.findViewById(R.id.fenlei1).performClick();
        choose(1); // 生活用品, still by price: 302 (40), 301 (100)
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Under the price order noted above, row 1 is the 100-point gift; clicking its view starts
        // the item screen.
        list.getAdapter().getView(1, null, list).performClick();
        Intent opened = shadowOf(shop).getNextStartedActivity();
        // The position is set on the shadow location manager before the item screen is built, so
        // it is already there when the screen sets up.
        Location position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(30.27);
        position.setLongitude(120.15);
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
        JiFenItemActivity item = Robolectric.buildActivity(JiFenItemActivity.class, opened).setup().get();
        assertEquals("不锈钢保温杯", ((TextView) item.findViewById(R.id.title)).getText().toString());

        // the stores nearest the device's position first; the second one is picked
        final TextView store = item.findViewById(R.id.dizhititle);
        TestSupport.waitFor(() -> "翠湖小区便民超市".equals(store.getText().toString()));
        item.findViewById(R.id.quanbumendian).performClick();
        choose(1);
        TestSupport.waitFor(() -> "阳光花园物业服务中心".equals(store.getText().toString()));

        // 120 points buy one at 100, not two
        item.findViewById(R.id.jia).performClick();
        // A second cup would need 2 × 100 = 200 points against the 120 held, so pressing plus
        // leaves the count at 1.
        assertEquals("1", ((TextView) item.findViewById(R.id.count)).getText().toString());

        item.findViewById(R.id.btn).performClick();
        // 120 − 100 leaves 20, checked in the local user and in the backend's users row; the
        // exchange records store 401, the one picked above.
        TestSupport.waitFor(() -> "20".equals(User.getUserFromDb().Score));
        assertEquals("20", State.str(State.find("users", "uid", "13800000001"), "Score"));
        assertEquals("401", State.str(State.table("gift_exchanges").get(0), "posId"));

        // a stale local score passes the screen's check; the backend refuses with its message
        User user = User.getUserFromDb();
        // Only the local copy is raised to 500, so the screen's own check passes and the request
        // reaches the backend, which still holds 20.
        user.Score = "500";
        user.save();
        // The dialog from the first redemption is kept so the wait can tell a newly shown dialog
        // from it.
        final Dialog done = ShadowDialog.getLatestDialog();
        item.findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != done && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = refused.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("您的积分不足"));
        // The refusal leaves the local score at the 500 set above.
        assertEquals("500", User.getUserFromDb().Score);
    }
}
