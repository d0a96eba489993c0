/*
 * Robolectric tests of the favourites screen, CollectionActivity, run against the test backend
 * with a signed-in user. The list loads ten favourites a page, and a pull-up appends the next
 * page. Each row can add its product to the cart, be deleted after a confirmation dialog, or open
 * PriceActivity to buy now. Results are checked on screen and in the mall_favorites and mall_carts
 * tables.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.android.tlkj.wuyou.TestSupport;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;
import fragment.Home_Shopping;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
    }

    /** The second page follows the first; a favourite goes to the cart, another is removed. */
    @Test
    public void pagesCartAndDelete() throws Exception {
        // Adds eleven favourites (ids 907 to 917 for products 7 to 17) to the user's one existing
        // favourite. The total of twelve needs two pages.
        for (int id = 7; id <= 17; id++) {
            JsonObject fav = new JsonObject();
            fav.addProperty("id", 900 + id);
            fav.addProperty("uid", Mall.UID);
            fav.addProperty("productid", id);
            State.table("mall_favorites").add(fav);
        }
        CollectionActivity favourites = Mall.start(CollectionActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) favourites.findViewById(R.id.item_listview);
        ListView list = pull.getRefreshableView();
        Mall.waitRows(list, 10);
        pull.mOnRefreshListener2.onPullUpToRefresh(pull);
        // Page two adds the last two favourites, bringing the rows to 12.
        Mall.waitRows(list, 12);
        assertEquals("五常大米10斤", Mall.text(Mall.row(list, 1), R.id.whole_title));
        assertEquals("收纳箱", Mall.text(Mall.row(list, 12), R.id.whole_title));
        // The adapter holds two entries besides the favourites, hence the minus 2.
        assertEquals(12, list.getAdapter().getCount() - 2);

        // The flag is cleared so the wait below ends only when this add has set it.
        Home_Shopping.isagen = false;
        Mall.row(list, 1).findViewById(R.id.bottom_on).performClick();
        TestSupport.waitFor(() -> Home_Shopping.isagen);
        // Row 1 is product 3, which is not yet in the cart, so the cart grows from two rows to
        // three.
        assertEquals(3, Mall.rows("mall_carts", Mall.UID).size());
        Mall.row(list, 12).findViewById(R.id.bottom_dell).performClick();
        Mall.clickInDialog(R.id.ppoin_add_et_ok);
        // Twelve favourites minus the deleted one leaves 11, both in the list and in the table.
        TestSupport.waitFor(() -> list.getAdapter().getCount() - 2 == 11);
        assertEquals(11, Mall.rows("mall_favorites", Mall.UID).size());
    }

    /** A favourite's 立即购买 opens the buy-now screen with its price and carriage. */
    @Test
    public void buyNow() throws Exception {
        CollectionActivity favourites = Mall.start(CollectionActivity.class);
        ListView list = Mall.list(favourites.getWindow().getDecorView(), R.id.item_listview);
        Mall.waitRows(list, 1);
        Mall.row(list, 1).findViewById(R.id.whole_determine).performClick();
        PriceActivity price = (PriceActivity) Mall.next(favourites);
        assertEquals("五常大米10斤", Mall.text(price.getWindow().getDecorView(), R.id.whole_title));
        // The buy-now screen shows product 3's title and a total of ￥69.00.
        assertEquals("￥69.00", Mall.text(price.getWindow().getDecorView(), R.id.price_money));
    }

    /** A title keeps its spaces; the favourites' and buy-now screen's requests leave no worker threads behind. */
    @Test
    public void spacesAndNoThreadsLeft() throws Exception {
        State.find("mall_goods", "id", "3").addProperty("title", "五常大米 10斤");
        long before = Mall.volleyThreads();
        CollectionActivity favourites = Mall.start(CollectionActivity.class);
        ListView list = Mall.list(favourites.getWindow().getDecorView(), R.id.item_listview);
        Mall.waitRows(list, 1);
        assertEquals("五常大米 10斤", Mall.text(Mall.row(list, 1), R.id.whole_title));
        Mall.row(list, 1).findViewById(R.id.whole_determine).performClick();
        PriceActivity price = (PriceActivity) Mall.next(favourites);
        // The default address arriving shows that the buy-now screen's request has completed
        // before the thread count is checked.
        TestSupport.waitFor(() -> Mall.text(price.getWindow().getDecorView(), R.id.priceactivity_address).contains("文一路"));
        TestSupport.waitFor(() -> Mall.volleyThreads() <= before);
    }
}
