/*
 * Exercises the repair screen. Tests cover a photo submission followed by the repair list, the
 * content checks, submitting when no repair types exist, and a voice repair that keeps the chosen
 * type. Each test signs in and grants permissions first. The open helper waits until the default
 * type has loaded. Stored repairs are found by their content column, and uploads by the repair's
 * bxdid. Tests that empty a backend table put it back with Backend.reset in a finally block, so
 * later tests see the seeded data.
 */
package com.android.tlkj.wuyou.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.RepairActivity;
import com.google.gson.JsonObject;

import backend.Backend;
import backend.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Before
    public void signIn() throws Exception {
        TestSupport.login("13800000001", "123456");
        Screens.allowCameraMicrophoneAndStorage();
    }

    /**
     * The type label shows the default type only after the types load, so later taps on the type
     * or submit buttons have data to work with.
     */
    private RepairActivity open() throws Exception {
        final RepairActivity activity = Screens.open(RepairActivity.class, new Intent().putExtra("title", "报修服务"));
        TestSupport.waitFor(() -> "水电维修".equals(((TextView) activity.findViewById(R.id.type)).getText().toString()));
        return activity;
    }

    /**
     * Returns null while the repair has not been stored; the waits below rely on that.
     */
    private static JsonObject repair(String content) {
        return State.find("repairs", "bxnr", content);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void submitWithTwoCompressedPhotosThenTheListShowsIt() throws Exception {
        RepairActivity activity = open();
        String content = "厨房水龙头一直漏水，请尽快上门维修";
        ((EditText) activity.findViewById(R.id.content)).setText(content);
        ((GridView) activity.findViewById(R.id.fragment_main_gridview)).performItemClick(null, 0, 0);
        // Two pictures come back from a single pick. Both must be stored as repairimg attachments
        // before the wait ends.
        TestSupport.pick(activity, TestSupport.picture("leak.png"), TestSupport.picture("tap.png"));
        activity.findViewById(R.id.commit).performClick();

        TestSupport.waitFor(() -> repair(content) != null && Screens.uploads(State.str(repair(content), "bxdid"), "repairimg").size() == 2);
        TestSupport.waitFor(() -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = repair(content);
        // The phone number and contact name are filled in from the signed-in account, not typed on
        // the form.
        assertEquals("13800000001", State.str(stored, "tel"));
        assertEquals("张三", State.str(stored, "contacts"));
        Intent[] page = new Intent[1];
        // After a successful submit, the screen is expected to open the repair-record web page and
        // clear the content field.
        TestSupport.waitFor(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DefaultWebViewActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("我的报修记录", page[0].getStringExtra("title"));
        assertEquals("", ((EditText) activity.findViewById(R.id.content)).getText().toString());

        // The record button shows the list, which should hold just this repair, with its type,
        // content and status text.
        activity.findViewById(R.id.jilu).performClick();
        ListView[] list = new ListView[1];
        TestSupport.waitFor(() -> (list[0] = (ListView) activity.findViewById(R.id.listview)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1);
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("水电维修", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(content, ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("处理中", ((TextView) row.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void contentMustBeGivenAndAtLeastTenCharacters() throws Exception {
        RepairActivity activity = open();
        // The row count before the refused taps, so the test can show that nothing was stored.
        int before = State.table("repairs").size();
        activity.findViewById(R.id.commit).performClick();
        assertEquals("内容不能为空...", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.content)).setText("  门坏了       ");
        activity.findViewById(R.id.commit).performClick();
        assertEquals("输入内容不可少于10个字.", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to arrive before checking that no repair was stored and no
        // page was opened.
        TestSupport.settle(300);
        assertEquals(before, State.table("repairs").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutRepairTypesTheSubmitStopsWithAMessage() throws Exception {
        // With the type table emptied, the screen has no default type label to wait for, hence the
        // fixed settle below.
        State.table("repair_types").clear();
        try {
            RepairActivity activity = Screens.open(RepairActivity.class, new Intent().putExtra("title", "报修服务"));
            TestSupport.settle(1000);
            ((EditText) activity.findViewById(R.id.content)).setText("小区东门的路灯晚上一直不亮");
            activity.findViewById(R.id.commit).performClick();
            assertEquals("未获取到类型...", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the backend data so the types exist again for later tests.
            Backend.reset();
        }
    }

    @Test
    public void voiceRepairKeepsTheChosenTypeAcrossTabs() throws Exception {
        RepairActivity activity = open();
        String content = "小区东门的路灯晚上一直不亮";
        ((EditText) activity.findViewById(R.id.content)).setText(content);
        activity.findViewById(R.id.type).performClick();
        // Picks the third type in the dialog before switching to voice input.
        Screens.choose(2);
        assertEquals("公共设施", ((TextView) activity.findViewById(R.id.type)).getText().toString());
        // Switches the screen to its voice tab. The recorder's own buttons live in a nested
        // fragment found below.
        activity.findViewById(R.id.recorder_but).performClick();
        TestSupport.settle(100);

        // The voice recorder is the child fragment tagged Fragment_2 inside the repair fragment
        // tagged Fragment_1.
        Fragment repair = activity.getSupportFragmentManager().findFragmentByTag("Fragment_1");
        View recorder = repair.getChildFragmentManager().findFragmentByTag("Fragment_2").getView();
        recorder.findViewById(R.id.recorder_but).performClick();
        TestSupport.settle(300);
        recorder.findViewById(R.id.stop_but).performClick();
        recorder.findViewById(R.id.commit).performClick();

        TestSupport.waitFor(() -> repair(content) != null && Screens.uploads(State.str(repair(content), "bxdid"), "audio").size() == 1);
        // The type chosen on the photo tab must be the one stored with the voice repair.
        assertEquals("公共设施", State.str(repair(content), "bxjs"));
        // the empty photo tab and then the recording's upload reply each open the repair list
        TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // The second started activity, opened after the recording's upload reply.
        TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
    }
}
