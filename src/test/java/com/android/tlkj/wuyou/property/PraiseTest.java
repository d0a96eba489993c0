/*
 * Posts a praise with one picked photo. The test fills in title and content, attaches the picture
 * through the grid's picker and submits. It waits for the success toast and then checks the stored
 * post's board id and its one image upload.
 */
package com.android.tlkj.wuyou.property;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.PraiseActivity;
import com.google.gson.JsonObject;

import backend.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PraiseTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void postAPraiseWithAPhoto() throws Exception {
        TestSupport.login("13800000001", "123456");
        Screens.allowCameraMicrophoneAndStorage();
        PraiseActivity activity = Screens.open(PraiseActivity.class, new Intent().putExtra("title", "表扬"));
        // Waits for the form to exist before typing into it.
        TestSupport.waitFor(() -> activity.findViewById(R.id.title) != null);
        ((EditText) activity.findViewById(R.id.title)).setText("感谢王师傅");
        ((EditText) activity.findViewById(R.id.content)).setText("半夜水管爆了，王师傅十分钟就到了");
        ((GridView) activity.findViewById(R.id.fragment_main_gridview)).performItemClick(null, 0, 0);
        // The picked picture comes back as the result of the picker opened by tapping grid item 0.
        TestSupport.pick(activity, TestSupport.picture("thanks.png"));
        activity.findViewById(R.id.commit).performClick();

        TestSupport.waitFor(() -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject post = State.find("posts", "title", "感谢王师傅");
        // Praise posts are expected to go to this fixed board id.
        assertEquals("2015d357-c7ce-4804-81a1-12967b4147b8", State.str(post, "bordid"));
        // The image is linked to the post by bbsid under the field name LinqBbsImg.
        assertEquals(1, Screens.uploads(State.str(post, "bbsid"), "LinqBbsImg").size());
    }
}
