/*
 * Writes a forum post with one picked image. The test waits for the default tag, switches to
 * another tag through the list dialog, fills in the form, attaches a picture and submits. It
 * checks that the screen closes with a success toast and that the stored post points at the chosen
 * board and has one image upload.
 */
package com.android.tlkj.wuyou.property;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.SendActivity;
import com.google.gson.JsonObject;

import backend.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void writeAPostWithAPickedImage() throws Exception {
        TestSupport.login("13800000001", "123456");
        SendActivity activity = Screens.open(SendActivity.class, new Intent().putExtra("title", "发帖"));
        TextView tag = (TextView) activity.findViewById(R.id.tag_text);
        // The tag text is filled in from loaded boards, so waiting for the default ensures the tag
        // dialog has entries.
        TestSupport.waitFor(() -> "邻里闲聊".equals(tag.getText().toString()));
        activity.findViewById(R.id.tag_layout).performClick();
        // Picks the second tag. The board check below confirms which board it mapped to.
        Screens.choose(1);
        ((EditText) activity.findViewById(R.id.title)).setText("出一辆儿童自行车");
        ((EditText) activity.findViewById(R.id.content)).setText("九成新，周末可来看");
        ((GridView) activity.findViewById(R.id.fragment_main_gridview)).performItemClick(null, 0, 0);
        TestSupport.pick(activity, TestSupport.picture("bike.png"));
        activity.findViewById(R.id.submit).performClick();

        // The screen finishes itself after a successful post.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("发布成功...", ShadowToast.getTextOfLatestToast());
        JsonObject post = State.find("posts", "title", "出一辆儿童自行车");
        // Follows the post's bordid to the boards table to check the chosen board's name.
        assertEquals("二手闲置", State.str(State.find("boards", "bordid", State.str(post, "bordid")), "name"));
        // One image is linked to the post through its bbsid under the field LinqBbsImg.
        assertEquals(1, Screens.uploads(State.str(post, "bbsid"), "LinqBbsImg").size());
    }
}
