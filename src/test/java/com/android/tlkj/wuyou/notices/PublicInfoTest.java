/*
 * Checks the public information screen: the board tabs it builds from the backend, switching to
 * the second board's items, and a row starting DefaultWebViewActivity with a title and a page URL.
 * The single test signs in first and waits on each asynchronous load.
 */
package com.android.tlkj.wuyou.notices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.isnew.GGXXActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicInfoTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void boardsListTheirItemsAndAnItemOpensItsPage() throws Exception {
        TestSupport.login("13800000001", "123456");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GGXXActivity.class).putExtra("title", "公告信息");
        GGXXActivity activity = Robolectric.buildActivity(GGXXActivity.class, start).setup().get();
        final LinearLayout tabs = activity.findViewById(R.id.top_tv_layout);
        final ListView list = activity.findViewById(R.id.listview);
        // The adapter's count includes the ListView's footer views, so they are subtracted; two
        // boards and two items on the first board are expected.
        TestSupport.waitFor(() -> tabs.getChildCount() == 2 && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        assertEquals("社区动态", ((TextView) tabs.getChildAt(0)).getText().toString());

        tabs.getChildAt(1).performClick();
        // Tapping the second tab reloads the list with that board's single item.
        TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("周边公交线路调整", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("便民信息", opened.getStringExtra("title"));
        // The URL is compared exactly as the app builds it, doubled slash after the port included,
        // so any change in how the path is joined fails here.
        assertEquals("http://server.example:8088//GXXT/view.aspx?id=203", opened.getStringExtra("url"));
    }
}
