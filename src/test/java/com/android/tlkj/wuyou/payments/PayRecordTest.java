package com.android.tlkj.wuyou.payments;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.PayRecord;
import com.android.tlkj.wuyou.ui.activity.PayRecordActivity;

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
        assertEquals(2, years.getGroupCount());
        assertEquals(2024, ((PayRecord) years.getGroup(0)).year);
        assertEquals(2, years.getChildrenCount(0));
        assertEquals(1, years.getChildrenCount(1));
        assertEquals(true, list.isGroupExpanded(0));
    }
}
