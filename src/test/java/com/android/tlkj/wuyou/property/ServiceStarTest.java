/*
 * Tests the service-star screen, whose tabs are fragments tagged Fragment_1, Fragment_2 and so on.
 * The row helper waits until a tab's list is visible with an adapter different from the last one
 * it returned, and then remembers the new adapter. This lets the tests notice a reload after
 * voting, refreshing or switching tabs. The tests cover a single vote and a refused second vote,
 * the past-season tab, an empty star list that is refreshed, and leaving the screen before a vote
 * reply arrives.
 */
package com.android.tlkj.wuyou.property;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.ServiceStarActivity;
import com.android.tlkj.wuyou.ui.fragment.StarListFragment;

import backend.Backend;
import backend.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /**
     * The adapter from the last row call. It is static, so it carries over between tests in this
     * class and between row calls within one test.
     */
    private static ListAdapter shown;

    /** A row of the list on tab `count` once a list other than the one shown before has loaded. */
    private static View row(ServiceStarActivity activity, int count, int position) throws Exception {
        ListView[] list = new ListView[1];
        TestSupport.waitFor(() -> {
            Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("Fragment_" + count);
            // Either the fragment or its view may not exist yet, so each poll treats that case as
            // not ready.
            list[0] = tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.list_view);
            return list[0] != null && list[0].getVisibility() == View.VISIBLE && list[0].getAdapter() != null && list[0].getAdapter() != shown;
        });
        shown = list[0].getAdapter();
        return shown.getView(position, null, list[0]);
    }

    @Test
    public void voteForAStarOnceAndTheCountChanges() throws Exception {
        TestSupport.login("13800000001", "123456");
        ServiceStarActivity activity = Screens.open(ServiceStarActivity.class, new Intent().putExtra("title", "服务明星"));
        // The first star starts with 2 votes.
        View wang = row(activity, 1, 0);
        assertEquals("王师傅", ((TextView) wang.findViewById(R.id.title_name)).getText().toString());
        assertEquals("得票数：2", ((TextView) wang.findViewById(R.id.number_tev)).getText().toString());

        wang.findViewById(R.id.vote_but).performClick();
        TestSupport.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        ((StarListFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment_1")).fillDataFromNet();
        wang = row(activity, 1, 0);
        assertEquals("得票数：3", ((TextView) wang.findViewById(R.id.number_tev)).getText().toString());
        // A second vote for the same star is refused with a toast, and no count check follows.
        wang.findViewById(R.id.vote_but).performClick();
        TestSupport.waitFor(() -> "您已经给TA投过票了".equals(ShadowToast.getTextOfLatestToast()));

        // Switches to the past-season tab. Its rows show the season name and hide the vote button.
        activity.findViewById(R.id.star_before).performClick();
        View past = row(activity, 2, 0);
        assertEquals("2024年第一季度服务明星", ((TextView) past.findViewById(R.id.seasonname)).getText().toString().replace("评选活动：", ""));
        assertEquals(View.GONE, past.findViewById(R.id.vote_but).getVisibility());
    }

    @Test
    public void withNoStarsARefreshShowsTheHintOnce() throws Exception {
        TestSupport.login("13800000001", "123456");
        // With the star table emptied, the first load and the refresh below each show an empty
        // list. The footer count checks that the hint was added only once.
        State.table("stars").clear();
        try {
            ServiceStarActivity activity = Screens.open(ServiceStarActivity.class, new Intent().putExtra("title", "服务明星"));
            row(activity, 1, 0);
            StarListFragment stars = (StarListFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment_1");
            stars.fillDataFromNet();
            row(activity, 1, 0);
            assertEquals(1, ((ListView) stars.getView().findViewById(R.id.list_view)).getFooterViewsCount());
        } finally {
            // Puts the seeded stars back for later tests.
            Backend.reset();
        }
    }

    @Test
    public void leavingBeforeTheVoteReplyArrives() throws Exception {
        TestSupport.login("13800000001", "123456");
        try {
            // Built by hand so the activity can be paused, stopped and destroyed while the vote
            // request is still pending.
            ActivityController<ServiceStarActivity> screen = Robolectric.buildActivity(ServiceStarActivity.class,
                    new Intent().putExtra("title", "服务明星")).setup();
            row(screen.get(), 1, 0).findViewById(R.id.vote_but).performClick();
            screen.pause().stop().destroy();
            // Gives the vote reply time to arrive after the screen is destroyed. The test passes
            // if nothing throws.
            TestSupport.settle(1000);
        } finally {
            // Resets the backend, because the vote may have been stored.
            Backend.reset();
        }
    }
}
