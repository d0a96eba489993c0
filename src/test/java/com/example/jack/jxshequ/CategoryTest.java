/*
 * Robolectric tests of the category tab and of ClassificationActivity, the category goods screen,
 * run against the test backend with a signed-in user. The goods screen takes its category from the
 * homeid extra. It shows goods a page at a time: the first load has 10 rows and a pull-up appends
 * the next page. Tapping a row opens DetailsActivity, whose fields load asynchronously and are
 * awaited before checking.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.tlkj.wuyou.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() {
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
    }

    /** A category from the categories tab, its goods page by page, a product's detail. */
    @Test
    public void categoryGoodsPagesAndDetail() throws Exception {
        Home_Page page = Mall.start(Home_Page.class);
        page.findViewById(R.id.shareRes).performClick();
        ListView categories = (ListView) page.findViewById(R.id.home_pagecalssification);
        Mall.waitRows(categories, 3);
        categories.performItemClick(null, 2, 2);
        Activity goods = Mall.next(page);
        PullToRefreshListView pull = (PullToRefreshListView) goods.findViewById(R.id.order_payment);
        ListView list = pull.getRefreshableView();
        Mall.waitRows(list, 10);
        // The pull-up loads the second page, taking the list from 10 rows to at least 14, with 晾衣夹
        // in row 14.
        pull.mOnRefreshListener2.onPullUpToRefresh(pull);
        Mall.waitRows(list, 14);
        assertEquals("晾衣夹", Mall.text(Mall.row(list, 14), R.id.whole_title));

        list.performItemClick(null, 1, 1);
        DetailsActivity details = (DetailsActivity) Mall.next(goods);
        // Details arrive after the screen opens, so the title must be non-empty before the values
        // are compared.
        TestSupport.waitFor(() -> Mall.text(details.getWindow().getDecorView(), R.id.details_title).length() > 0);
        assertEquals("竹浆抽纸24包", Mall.text(details.getWindow().getDecorView(), R.id.details_title));
        assertEquals("￥39.90", Mall.text(details.getWindow().getDecorView(), R.id.details_perice));
    }

    /** A category without goods shows its empty text. */
    @Test
    public void emptyCategory() throws Exception {
        // homeid 99 is a category with no goods, so the empty text appears instead of rows.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ClassificationActivity.class).putExtra("homeid", 99);
        ClassificationActivity goods = Mall.start(ClassificationActivity.class, intent);
        TestSupport.waitFor(() -> goods.findViewById(R.id.calssification_text).isShown());
        assertTrue(Mall.text(goods.getWindow().getDecorView(), R.id.calssification_text).contains("暂无"));
    }

    /** A title keeps its spaces, and the list's request leaves no worker threads behind. */
    @Test
    public void spacesAndNoThreadsLeft() throws Exception {
        // A space inside the stored title must survive the list request and the row binding.
        State.find("mall_goods", "id", "5").addProperty("title", "竹浆抽纸 24包");
        long before = Mall.volleyThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class).putExtra("homeid", 3);
        ClassificationActivity goods = Mall.start(ClassificationActivity.class, intent);
        ListView list = Mall.list(goods.getWindow().getDecorView(), R.id.order_payment);
        Mall.waitRows(list, 1);
        assertEquals("竹浆抽纸 24包", Mall.text(Mall.row(list, 1), R.id.whole_title));
        // Passes once the worker threads are back to the count taken before the screen opened.
        TestSupport.waitFor(() -> Mall.volleyThreads() <= before);
    }
}
