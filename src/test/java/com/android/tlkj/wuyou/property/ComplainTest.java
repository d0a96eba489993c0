/*
 * Submits a complaint with a photo through the complaint screen. It then checks the list that
 * appears afterwards and the backend rows it created. The test switches the type from its loaded
 * default using the list dialog, fills in title and content, and attaches one picked picture. It
 * waits for a two-row list: the new, unhandled complaint first and an already answered one second.
 * Finally it counts the photo uploads linked to the stored suggestion.
 */
package com.android.tlkj.wuyou.property;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.ComplainActivity;
import com.google.gson.JsonObject;

import backend.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplainTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Test
    public void submitAComplaintWithAPhotoThenTheListShowsItAndTheHandledOne() throws Exception {
        TestSupport.login("13800000001", "123456");
        // Grants camera, microphone and storage permissions before the screen opens, so the
        // picture picking below is not held up by permission prompts.
        Screens.allowCameraMicrophoneAndStorage();
        ComplainActivity activity = Screens.open(ComplainActivity.class, new Intent().putExtra("title", "投诉建议"));
        TextView type = (TextView) activity.findViewById(R.id.type);
        // The type text is filled in from loaded data. Waiting for the default value ensures the
        // choice dialog has items.
        TestSupport.waitFor(() -> "建议".equals(type.getText().toString()));
        type.performClick();
        // Taps the second entry of the type dialog; the next line checks the label it sets.
        Screens.choose(1);
        assertEquals("投诉", type.getText().toString());
        ((EditText) activity.findViewById(R.id.title)).setText("电梯经常停运");
        ((EditText) activity.findViewById(R.id.content)).setText("3号楼电梯这周停了三次");
        ((GridView) activity.findViewById(R.id.fragment_main_gridview)).performItemClick(null, 0, 0);
        // TestSupport.pick feeds the picture back to the screen as the result of the picker
        // started by the grid tap.
        TestSupport.pick(activity, TestSupport.picture("lift.png"));
        activity.findViewById(R.id.commit).performClick();

        // A one-element array lets the wait lambda store the list it finds for use after the wait.
        ListView[] list = new ListView[1];
        // The wait ends only when the list exists, has an adapter and holds exactly two rows.
        TestSupport.waitFor(() -> (list[0] = (ListView) activity.findViewById(R.id.listview)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 2);
        View mine = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("电梯经常停运", ((TextView) mine.findViewById(R.id.title)).getText().toString());
        assertEquals("投诉", ((TextView) mine.findViewById(R.id.type)).getText().toString());
        // Row 0 must show the unhandled marker and hide the handled one. Row 1 shows the reverse,
        // along with the reply text.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.weichuli).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.chuli).getVisibility());
        View handled = list[0].getAdapter().getView(1, null, list[0]);
        assertEquals(View.GONE, handled.findViewById(R.id.weichuli).getVisibility());
        assertEquals("回复：已安排电工更换灯泡，感谢您的反馈。", ((TextView) handled.findViewById(R.id.answer)).getText().toString());

        JsonObject stored = State.find("suggestions", "title", "电梯经常停运");
        // The upload count is checked only after the success toast appears.
        TestSupport.waitFor(() -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));
        // Attachments are matched to the suggestion by its suggestid and the field name
        // suggestimg.
        assertEquals(1, Screens.uploads(State.str(stored, "suggestid"), "suggestimg").size());
    }
}
