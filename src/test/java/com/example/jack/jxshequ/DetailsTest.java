/*
 * Robolectric tests of the product detail screen, run against the test backend. They cover
 * favouriting, adding to the cart, the off-sale and stock checks, buying now through
 * PriceActivity, and dialogs around pause and back. open() starts DetailsActivity for a product id
 * and waits until its title is filled, so each test using it begins with the details loaded.
 * Outcomes are checked in the mall_favorites, mall_carts and mall_orders tables.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.android.tlkj.wuyou.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.State;
import fragment.Home_Shopping;
import widget.ProgressLoadDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void setUp() {
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
    }

    private static DetailsActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", id);
        DetailsActivity details = Mall.start(DetailsActivity.class, intent);
        TestSupport.waitFor(() -> Mall.text(details.getWindow().getDecorView(), R.id.details_title).length() > 0);
        return details;
    }

    /** Favourite, then unfavourite, as the server records it. */
    @Test
    public void favouriteAndUnfavourite() throws Exception {
        DetailsActivity details = open("1");
        details.findViewById(R.id.righttext_id).performClick();
        TestSupport.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The user starts with one favourite, so favouriting makes two and unfavouriting returns
        // to one.
        assertEquals(2, Mall.rows("mall_favorites", Mall.UID).size());
        details.findViewById(R.id.righttext_id).performClick();
        TestSupport.waitFor(() -> "取消成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Mall.rows("mall_favorites", Mall.UID).size());
    }

    /** Add to cart; a product already there gets one more, and the cart reloads. */
    @Test
    public void addToCart() throws Exception {
        // Home_Shopping.isagen is cleared first so that the wait below passes only once this click
        // has set it again.
        Home_Shopping.isagen = false;
        DetailsActivity details = open("1");
        details.findViewById(R.id.add_shoping).performClick();
        TestSupport.waitFor(() -> Home_Shopping.isagen);
        List<JsonObject> cart = Mall.rows("mall_carts", Mall.UID);
        // Product 1 is already cart entry 51 with two pieces. Adding it raises num to 3 and
        // creates no new row.
        assertEquals(3, State.find("mall_carts", "id", "51").get("num").getAsInt());
        assertEquals(2, cart.size());
    }

    /** Off-sale and out-of-stock goods cannot go into the cart. */
    @Test
    public void offSaleAndNoStock() throws Exception {
        // Product 6 is off sale and product 4 has no stock. Each click only shows a toast, and the
        // cart keeps its two rows.
        open("6").findViewById(R.id.add_shoping).performClick();
        assertEquals("此商品已下架...", ShadowToast.getTextOfLatestToast());
        open("4").findViewById(R.id.add_shoping).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Mall.rows("mall_carts", Mall.UID).size());
    }

    /** Buy now, two pieces, with the default address; the order waits for payment. */
    @Test
    public void buyNow() throws Exception {
        DetailsActivity details = open("3");
        details.findViewById(R.id.price_str).performClick();
        PriceActivity price = (PriceActivity) Mall.next(details);
        TestSupport.waitFor(() -> Mall.text(price.getWindow().getDecorView(), R.id.priceactivity_address).contains("文一路"));
        price.findViewById(R.id.item_oreder_add).performClick();
        // After the plus button the buy count is 2, and the total shown is ￥128.00.
        assertEquals("￥128.00", Mall.text(price.getWindow().getDecorView(), R.id.price_money));
        price.findViewById(R.id.post_shooping).performClick();
        // The user has five orders, so a count of six means this order was made, and it is at
        // index 5.
        TestSupport.waitFor(() -> Mall.rows("mall_orders", Mall.UID).size() == 6);
        JsonObject order = Mall.rows("mall_orders", Mall.UID).get(5);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(2, order.getAsJsonArray("items").get(0).getAsJsonObject().get("buycount").getAsInt());
        TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(price).peekNextStartedActivity() != null);
        Intent pay = org.robolectric.Shadows.shadowOf(price).getNextStartedActivity();
        // The payment screen gets the amount as a string and the new order's id.
        assertEquals("128.00", pay.getStringExtra("Amount"));
        assertEquals(order.get("id").getAsString(), pay.getStringExtra("orderId"));
    }

    /** Back on the screen before its details arrive, no request dialog stays up; the loading dialog's back key closes the screen. */
    @Test
    public void dialogsClose() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", "1");
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        // Pausing and resuming before the details arrive is the case where a request dialog could
        // be left showing.
        details.pause().resume();
        TestSupport.waitFor(() -> Mall.text(details.get().getWindow().getDecorView(), R.id.details_title).length() > 0);
        // Pending work is given time to run so that a late dialog would already be up when the
        // check is made.
        TestSupport.settle(300);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        ProgressLoadDialog loading = new ProgressLoadDialog(details.get(), "加载中...");
        loading.show();
        // Back on the loading dialog must finish the owning activity, not just dismiss the dialog.
        loading.onBackPressed();
        assertTrue(details.get().isFinishing());
    }
}
