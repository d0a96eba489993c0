/*
 * Robolectric tests of the home page, run against the test backend with a signed-in user. They
 * cover the feed (sections, categories and the ad carousel), the bottom tabs that move the custom
 * pager, and the me_order link. They also cover the province and city picker and its result,
 * reloading after a city change, and the section adapter's row reuse. Started activities are read
 * from the activity's shadow rather than actually run.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.android.tlkj.wuyou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adapter.Home_Adapter;
import bean.HomeGridviewBean;
import bean.Home_AdaptervBean;
import widget.CustomViewPager;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() {
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
    }

    /** The home feed (ads, categories, sections), an ad opens its product, the tabs turn the pages, "me" leads on. */
    @Test
    public void homeFeedAndTabs() throws Exception {
        Home_Page page = Mall.start(Home_Page.class);
        ListView hot = (ListView) page.findViewById(R.id.home_listview);
        Mall.waitRows(hot, 1);
        // The first section row is titled 热销.
        assertEquals("热销", Mall.text(Mall.row(hot, 0), R.id.list_title));
        TestSupport.waitFor(() -> Mall.find(page.getWindow().getDecorView(), "日用百货") != null);
        // The ad carousel's first child is its ViewPager. The wait covers the ad images arriving
        // from the server.
        ViewPager ads = (ViewPager) ((ViewGroup) page.findViewById(R.id.imagecycleview_me)).getChildAt(0);
        TestSupport.waitFor(() -> ads.getChildCount() > 0);
        ads.getChildAt(0).performClick();
        Intent ad = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), ad.getComponent().getClassName());
        // The first ad opens product 1, passed as the string extra id.
        assertEquals("1", ad.getStringExtra("id"));

        CustomViewPager pager = (CustomViewPager) page.findViewById(R.id.con_viewpager);
        page.findViewById(R.id.userShopping).performClick();
        // The cart tab shows pager page 3, and the personal centre shows page 2.
        assertEquals(3, pager.getCurrentItem());
        page.findViewById(R.id.userCentre).performClick();
        assertEquals(2, pager.getCurrentItem());
        page.findViewById(R.id.me_order).performClick();
        assertEquals(Activity_Order.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Province, then city; the home page keeps the choice as its filter. */
    @Test
    public void chooseProvinceAndCity() throws Exception {
        ChooseAreaActivity area = Mall.start(ChooseAreaActivity.class);
        ListView list = (ListView) area.findViewById(R.id.lv_area);
        Mall.waitRows(list, 2);
        // Picking the row at position 1 loads its province's cities, with 济南市 first. Picking
        // position 1 again chooses the city and returns the result with pid 2 and cid 22.
        list.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> "济南市".equals(((bean.AreaBean) list.getAdapter().getItem(0)).getTitle()));
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        Intent result = shadowOf(area).getResultIntent();
        assertEquals("2", result.getStringExtra("pid"));
        assertEquals("22", result.getStringExtra("cid"));
        assertNotNull(result.getStringExtra("city"));
    }

    /** A city change reloads the three sections; the request queues it makes end with their replies. */
    @Test
    public void cityChangeLeavesNoQueues() throws Exception {
        Home_Page page = Mall.start(Home_Page.class);
        ListView hot = (ListView) page.findViewById(R.id.home_listview);
        Mall.waitRows(hot, 1);
        // The first loads are allowed to finish, so the thread count taken next is a settled
        // baseline.
        TestSupport.settle(500);
        long before = Mall.volleyThreads();
        page.findViewById(R.id.righttext).performClick();
        // The picker is not run. Its result is delivered straight to the home page as if 济南市 had
        // been chosen.
        Intent area = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("city", "济南市").putExtra("pid", "2").putExtra("cid", "22"));
        TestSupport.settle(300);
        Mall.waitRows(hot, 1);
        Mall.waitRows((ListView) page.findViewById(R.id.home_listview2), 1);
        TestSupport.waitFor(() -> Mall.volleyThreads() <= before);
    }

    /** A section row reused for a section with fewer goods shows that section's goods only. */
    @Test
    public void reusedSectionRow() throws Exception {
        Home_Page page = Mall.start(Home_Page.class);
        List<Home_AdaptervBean> sections = new ArrayList<>();
        // goods runs 3 then 1 (a step of -2), which gives one section with three goods and one
        // with a single good.
        for (int goods = 3; goods >= 1; goods -= 2) {
            Home_AdaptervBean section = new Home_AdaptervBean();
            for (int i = 0; i < goods; i++) {
                section.setBean(new HomeGridviewBean());
            }
            sections.add(section);
        }
        Home_Adapter adapter = new Home_Adapter(page);
        adapter.setData(sections);
        ListView list = (ListView) page.findViewById(R.id.home_listview);
        View row = adapter.getView(0, null, list);
        // Passing the first row back as convertView makes the adapter reuse it for the one-good
        // section. The grid must then show 1 item, not 3.
        row = adapter.getView(1, row, list);
        assertEquals(1, ((GridView) row.findViewById(R.id.gridview)).getCount());
    }
}
