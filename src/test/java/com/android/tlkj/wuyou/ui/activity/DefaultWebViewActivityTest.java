/*
 * Robolectric tests for the web page screen: open() starts it with a title and a URL in its intent
 * extras, and the tests check the title view, the URL the WebView last loaded, and that back with
 * no page history closes the screen.
 */
package com.android.tlkj.wuyou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultWebViewActivityTest {

    private static final String URL = "http://server.example:8088/suggestion/view.aspx?id=7";

    private DefaultWebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultWebViewActivity.class)
                .putExtra("title", "处理反馈").putExtra("url", URL);
        // setup() takes the activity through create, start and resume, so the page load has
        // already been requested when the tests read the WebView's shadow.
        return Robolectric.buildActivity(DefaultWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        DefaultWebViewActivity activity = open();
        assertEquals("处理反馈", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void backWithNoPageHistoryClosesTheScreen() {
        DefaultWebViewActivity activity = open();
        // A WebView that has loaded one page has nothing to go back to, so the back press is
        // expected to finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
