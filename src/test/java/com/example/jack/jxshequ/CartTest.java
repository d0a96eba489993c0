/*
 * Robolectric tests of the cart tab on Home_Page and of the checkout screen it leads to, run
 * against the test backend. setUp signs in, opens the home page, switches to the cart tab and
 * waits for its two rows. Row 1 holds cart entry 51 and row 2 holds entry 52. The tests click row
 * controls and the totals bar, then compare what is shown with the mall_carts and mall_orders
 * tables. Reloads happen asynchronously, so each change is awaited with TestSupport.waitFor.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.android.tlkj.wuyou.TestSupport;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private Home_Page page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
        page = Mall.start(Home_Page.class);
        page.findViewById(R.id.userShopping).performClick();
        list = Mall.list(page.getWindow().getDecorView(), R.id.item_listview);
        // Both cart rows must be present before any test clicks row 1 or row 2.
        Mall.waitRows(list, 2);
    }

    /**
     * Reads text from anywhere in the home page's window, such as the totals bar below the list.
     */
    private String shown(int id) {
        return Mall.text(page.getWindow().getDecorView(), id);
    }

    /** Choosing rows adds up count and money. */
    @Test
    public void selectRowsAndTotals() throws Exception {
        Mall.row(list, 1).findViewById(R.id.home_fr).performClick();
        // Row 1 holds two pieces, giving 59.80 (29.90 each). Adding row 2's single piece at 39.90
        // brings the total to 99.70.
        assertEquals("已选2件商品 合计:", shown(R.id.home_shopping_total));
        assertEquals("59.80", shown(R.id.per_text));
        Mall.row(list, 2).findViewById(R.id.home_fr).performClick();
        assertEquals("99.70", shown(R.id.per_text));
    }

    /** A quantity change reaches the server, the cart reloads, and the total follows it. */
    @Test
    public void totalAfterQuantityChange() throws Exception {
        Mall.row(list, 1).findViewById(R.id.item_oreder_add).performClick();
        // The plus button takes row 1 from 2 to 3 pieces. The row shows 3 only after the cart
        // reloads, so the test waits for it before reading mall_carts.
        TestSupport.waitFor(() -> "3".equals(Mall.text(Mall.row(list, 1), R.id.item_oreder_number)));
        assertEquals(3, State.find("mall_carts", "id", "51").get("num").getAsInt());
        Mall.row(list, 1).findViewById(R.id.home_fr).performClick();
        // Three pieces at 29.90 give 89.70.
        assertEquals("89.70", shown(R.id.per_text));
    }

    /** The quantity stays between 1 and the stock. */
    @Test
    public void quantityBounds() throws Exception {
        // Row 2 already holds the minimum of one piece, so minus only shows a toast and the stored
        // num stays 1.
        Mall.row(list, 2).findViewById(R.id.item_oreder_reduce).performClick();
        assertEquals("商品数量不能再减少了...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, State.find("mall_carts", "id", "52").get("num").getAsInt());
    }

    /** A title with a space keeps it when the cart reloads. */
    @Test
    public void titleKeepsSpaces() throws Exception {
        State.find("mall_goods", "id", "1").addProperty("title", "赣南脐橙 5斤装");
        PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.item_listview);
        // The pull-down listener is called directly, which triggers the reload without a touch
        // gesture.
        pull.mOnRefreshListener2.onPullDownToRefresh(pull);
        // The wait needs more than two adapter entries, so that reloaded rows are present, and
        // also the new title in row 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 2
                && "赣南脐橙 5斤装".equals(Mall.text(Mall.row(list, 1), R.id.home_shopTitel)));
    }

    /** Delete after confirming; the cart reloads with the other row. */
    @Test
    public void deleteRow() throws Exception {
        Mall.row(list, 1).findViewById(R.id.home_shopping_dell).performClick();
        // Deleting asks for confirmation in a dialog, and its OK button sends the delete.
        Mall.clickInDialog(R.id.ppoin_add_et_ok);
        TestSupport.waitFor(() -> Mall.rows("mall_carts", Mall.UID).size() == 1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // After the reload, the remaining entry (formerly row 2) is in row 1.
        assertEquals("竹浆抽纸24包", Mall.text(Mall.row(list, 1), R.id.home_shopTitel));
    }

    /** 结算 lies within the window; select all, settle with the default address, submit; the order is made and leaves the cart. */
    @Test
    public void checkOut() throws Exception {
        View settle = page.findViewById(R.id.shopping_settlement);
        View window = page.getWindow().getDecorView();
        // a layout pass of the window at the display's size, then 结算's place in it
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        int[] at = new int[2];
        settle.getLocationInWindow(at);
        // The settle button must have a height and must end within the window, so it is not laid
        // out off screen.
        assertTrue(settle.getHeight() > 0 && at[1] + settle.getHeight() <= window.getHeight());
        settle.performClick();
        // With nothing selected, settling only shows a warning.
        assertEquals("亲，您还没选择要结算的商品...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.shopping_select).performClick();
        // Select-all ticks both rows: 59.80 + 39.90 = 99.70.
        assertEquals("总计:¥99.70", shown(R.id.per_text));
        page.findViewById(R.id.shopping_settlement).performClick();
        PriceActivity_two price = (PriceActivity_two) Mall.next(page);
        View screen = price.getWindow().getDecorView();
        TestSupport.waitFor(() -> Mall.text(screen, R.id.priceactivity_address).contains("文一路"));
        assertEquals("￥99.70", Mall.text(screen, R.id.price_money));
        price.findViewById(R.id.priceactivity_postmoney).performClick();
        TestSupport.waitFor(() -> Mall.rows("mall_carts", Mall.UID).isEmpty());
        // The user already has five orders, so index 5 is the one this checkout made.
        JsonObject order = Mall.rows("mall_orders", Mall.UID).get(5);
        assertEquals(2, order.getAsJsonArray("items").size());
        assertEquals(99.7, order.get("totalprice").getAsDouble(), 0.001);
        // The payment screen is started after the order is made, so the test waits until a started
        // intent appears.
        TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(price).peekNextStartedActivity() != null);
        assertTrue(org.robolectric.Shadows.shadowOf(price).getNextStartedActivity().getComponent().getClassName().endsWith("PayActivity"));
    }

    /** The default address deleted meanwhile, back on the screen 提交订单 asks for an address again. */
    @Test
    public void defaultAddressDeleted() throws Exception {
        page.findViewById(R.id.shopping_select).performClick();
        page.findViewById(R.id.shopping_settlement).performClick();
        // Building the activity through a controller lets the test pause and resume it later.
        ActivityController<PriceActivity_two> price = Robolectric.buildActivity(PriceActivity_two.class, shadowOf(page).getNextStartedActivity()).setup();
        View screen = price.get().getWindow().getDecorView();
        TestSupport.waitFor(() -> Mall.text(screen, R.id.priceactivity_address).contains("文一路"));
        // This removes every address of this user from the backend while the screen is open.
        State.table("mall_addresses").removeAll(Mall.rows("mall_addresses", Mall.UID));
        // Pause and resume make the screen fetch the address again, and this time it finds none.
        price.pause().resume();
        TestSupport.waitFor(() -> Mall.text(screen, R.id.priceactivity_name).startsWith("没有地址"));
        price.get().findViewById(R.id.priceactivity_postmoney).performClick();
        assertEquals("请填写收货地址...", ShadowToast.getTextOfLatestToast());
    }
}
