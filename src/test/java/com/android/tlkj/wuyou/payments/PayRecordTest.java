/*
 * Checks the payment history screens. For the first account, paid bills are grouped by year with
 * 2024 first and the first group expanded; the second account has two rooms, and each room picked
 * in the room dialog shows only its own history, or a no-history hint when it has none. chooseRoom
 * and noHistoryHints serve the second test.
 */
package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.PayRecord;
import com.android.tlkj.wuyou.ui.activity.PayRecordActivity;
import com.android.tlkj.wuyou.ui.isnew.PayRecord4Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayRecordTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void paidBillsAreListedByYearNewestFirst() throws Exception {
        TestSupport.login("13800000001", "123456");
        PayRecordActivity screen = Screens.start(PayRecordActivity.class, "缴费历史");
        ExpandableListView list = screen.findViewById(R.id.expand_listview);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter years = list.getExpandableListAdapter();
        // Two year groups: 2024 first with two bills, the older year with one.
        assertEquals(2, years.getGroupCount());
        assertEquals(2024, ((PayRecord) years.getGroup(0)).year);
        assertEquals(2, years.getChildrenCount(0));
        assertEquals(1, years.getChildrenCount(1));
        assertEquals(true, list.isGroupExpanded(0));
    }

    @Test
    public void eachChosenRoomShowsOnlyItsOwnHistory() throws Exception {
        TestSupport.login("13800000002", "123456");
        PayRecord4Activity screen = Screens.start(PayRecord4Activity.class, "缴费历史");
        ExpandableListView list = screen.findViewById(R.id.expand_listview);
        // room 301 (the first) has no paid bill, room 502 one
        chooseRoom(screen, 0);
        TestSupport.waitFor(() -> noHistoryHints(screen) == 1);
        chooseRoom(screen, 1);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Once room 502's list is showing, the hint left from room 301 has to be gone.
        assertEquals(0, noHistoryHints(screen));
        // Going back to room 301 must bring the hint back and empty the list left from 502.
        chooseRoom(screen, 0);
        TestSupport.waitFor(() -> noHistoryHints(screen) == 1);
        assertEquals(0, list.getCount());
    }

    /** Confirms room which in the room choice (it opens by itself the first time, else from 选择房间). */
    private static void chooseRoom(PayRecord4Activity screen, int which) throws Exception {
        if (Screens.alert() == null) {
            screen.findViewById(R.id.righttext).performClick();
        }
        TestSupport.waitFor(() -> Screens.alert() != null);
        // A row click followed by the positive button confirms the chosen room.
        Screens.alert().getListView().performItemClick(null, which, which);
        Screens.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Counts only direct children of the content root whose text is the no-history hint; the tests
     * expect 1 or 0.
     */
    private static int noHistoryHints(PayRecord4Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        int hints = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // contentEquals compares against any CharSequence, so a styled text still matches.
            hints += child instanceof TextView && "暂无缴费历史".contentEquals(((TextView) child).getText()) ? 1 : 0;
        }
        return hints;
    }
}
