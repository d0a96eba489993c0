/*
 * Tests the "me" tab and the profile screens reached from it. Covered are the contact-phone edit,
 * the password change, the settings list entries, logout, and the rows that edit unit, room and
 * building. Each change is checked in the backend's State as well as in the stored user or on
 * screen. Several edits end by sending the user to LoginActivity and removing the stored user, so
 * profile() logs in again before each next step. Screen-to-screen steps go through LoginTest.next
 * and HomeTest.home, and which screen appears next is read from Robolectric's recorded activity
 * starts.
 */
package com.android.tlkj.wuyou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.EditInfoActivity;
import com.android.tlkj.wuyou.ui.activity.EditListActivity;
import com.android.tlkj.wuyou.ui.activity.EditPwdActivity;
import com.android.tlkj.wuyou.ui.activity.HomeActivity;
import com.android.tlkj.wuyou.ui.activity.InviteFamilyActivity;
import com.android.tlkj.wuyou.ui.activity.LoginActivity;
import com.android.tlkj.wuyou.ui.activity.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Runs once per class, so the edits made by one test stay in the backend for the tests that
     * run after it.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /**
     * Tab 4 shows the settings fragment. The 300 ms settle lets its transaction and first replies
     * run on the main looper before callers read its views.
     */
    private static HomeActivity meTab() throws Exception {
        HomeActivity home = HomeTest.home("13800000001");
        home.findViewById(R.id.home_tab4).performClick();
        TestSupport.settle(300);
        return home;
    }

    @Test
    public void profileShowsTheUserAndSavesANewContactPhone() throws Exception {
        HomeActivity home = meTab();
        assertEquals("张三", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        // The header layout opens the profile screen.
        home.findViewById(R.id.linearLayout).performClick();
        UserProfileActivity profile = LoginTest.next(home, UserProfileActivity.class);
        TextView contact = profile.findViewById(R.id.contact_layout).findViewById(R.id.content);
        assertEquals("13800000001", contact.getText().toString());

        profile.findViewById(R.id.contact_layout).performClick();
        // The intent is peeked before next takes it off the queue, so it is still at hand to match
        // the result delivered further down.
        Intent edit = shadowOf(profile).peekNextStartedActivity();
        EditInfoActivity editor = LoginTest.next(profile, EditInfoActivity.class);
        ((EditText) editor.findViewById(R.id.edit_info)).setText("13911112222");
        editor.findViewById(R.id.commit_but).performClick();
        // The editor finishes only after the backend accepts the number, so by then the backend's
        // State already holds the new tel.
        TestSupport.waitFor(editor::isFinishing);
        assertEquals("13911112222", State.str(State.find("users", "uid", "13800000001"), "tel"));
        // Delivering RESULT_OK to the profile makes it refresh, and the row then shows the new
        // number.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "13911112222".equals(contact.getText().toString()));
    }

    @Test
    public void passwordChangeChecksTheOldOneThenAsksToLogInAgain() throws Exception {
        // Uses the second user, because this test changes the password stored on the backend.
        TestSupport.login("13800000002", "123456");
        EditPwdActivity pwd = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        ((EditText) pwd.findViewById(R.id.old_pwd)).setText("111111");
        pwd.findViewById(R.id.commit_but).performClick();
        // The toast is asserted without waiting, so the wrong old password is caught on the
        // device, against the stored login password 123456, before any request is made.
        assertEquals("旧密码输入错误...", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.old_pwd)).setText("123456");
        ((EditText) pwd.findViewById(R.id.new_pwd)).setText("888888");
        ((EditText) pwd.findViewById(R.id.new_pwd2)).setText("888888");
        pwd.findViewById(R.id.commit_but).performClick();
        // After the change succeeds, the app starts LoginActivity, stores the new password on the
        // backend and removes the stored user.
        TestSupport.waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        assertTrue(shadowOf(pwd).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        assertEquals("888888", State.str(State.find("users", "uid", "13800000002"), "pwd"));
        assertNull(User.getUserFromDb());
    }

    @Test
    public void listEntriesInviteShowTheVersionAndLogOut() throws Exception {
        HomeActivity home = meTab();
        ListView list = home.findViewById(R.id.setting_listview);
        // Positions are list rows as the adapter counts them: row 2 opens the invite screen and
        // row 5 shows the version.
        list.performItemClick(null, 2, 2);
        InviteFamilyActivity invite = LoginTest.next(home, InviteFamilyActivity.class);
        // The invite code shown is the user's own uid.
        assertEquals("13800000001", ((TextView) invite.findViewById(R.id.invite_code)).getText().toString());
        invite.findViewById(R.id.invite_btn).performClick();
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does, and the
        // shared text must carry the code.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("13800000001"));

        list.performItemClick(null, 5, 5);
        assertEquals("当前版本：1.0.8", ShadowToast.getTextOfLatestToast());

        // Logging out starts LoginActivity and removes the stored user.
        home.findViewById(R.id.setting_exit).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        assertNull(User.getUserFromDb());
    }

    @Test
    public void theSettingsListIsBuiltOnceWhenItsViewIsRebuilt() throws Exception {
        HomeActivity home = meTab();
        // Detach and then attach with commitNow, run synchronously, make the fragment build its
        // view again. If the entries were added on every build, the list would hold more than the
        // 7 rows expected.
        Fragment me = home.getSupportFragmentManager().findFragmentByTag("Fragment_5");
        home.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
        assertEquals(6 + 1, ((ListView) me.getView().findViewById(R.id.setting_listview)).getCount());
    }

    @Test
    public void theProfileOpensWithNoStoredUser() throws Exception {
        // With no stored user the profile screen still opens, and its name row stays empty.
        User.deleteUser();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("", row(profile, R.id.name_layout));
    }

    /**
     * Each call stores a fresh login, because every edit below ends by removing the stored user.
     */
    private static UserProfileActivity profile() throws Exception {
        TestSupport.login("13800000001", "123456");
        return Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    /**
     * Each profile row layout holds its value in a child TextView with id content.
     */
    private static String row(Activity profile, int id) {
        return ((TextView) profile.findViewById(id).findViewById(R.id.content)).getText().toString();
    }

    /**
     * Clicking a row opens EditListActivity. Its adapter is set only when the backend's choices
     * arrive, so the test waits for it.
     */
    private static ListView listFrom(Activity profile, int id) throws Exception {
        profile.findViewById(id).performClick();
        ListView list = LoginTest.next(profile, EditListActivity.class).findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Once the choice is stored, the screen sends the user to LoginActivity. Waiting for that
     * start makes sure the change is on the backend before the caller's next profile() logs in
     * again.
     */
    private static void confirm(ListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        LoginTest.next((Activity) list.getContext(), LoginActivity.class);
    }

    @Test
    public void unitRoomAndBuildingRowsListOrTakeTheNewValueAndStoreIt() throws Exception {
        // The project has 3 units, so row 2 is "3单元", and choosing it makes the profile row read
        // "3".
        ListView units = listFrom(profile(), R.id.unitcount_layout);
        assertEquals(3, units.getAdapter().getCount());
        assertEquals("3单元", ((TextView) units.getAdapter().getView(2, null, units).findViewById(R.id.text)).getText().toString());
        confirm(units, 2);
        UserProfileActivity profile = profile();
        assertEquals("3", row(profile, R.id.unitcount_layout));

        // The room is typed in rather than picked, and committing it also ends at the login
        // screen.
        profile.findViewById(R.id.roomid_layout).performClick();
        EditInfoActivity room = LoginTest.next(profile, EditInfoActivity.class);
        ((EditText) room.findViewById(R.id.edit_info)).setText("0302");
        room.findViewById(R.id.commit_but).performClick();
        LoginTest.next(room, LoginActivity.class);
        assertEquals("0302", row(profile(), R.id.roomid_layout));

        // Building row 1, "2号楼", is stored on the backend as membership ldbh "2".
        ListView buildings = listFrom(profile(), R.id.ldmc_layout);
        assertEquals(2, buildings.getAdapter().getCount());
        assertEquals("2号楼", ((TextView) buildings.getAdapter().getView(1, null, buildings).findViewById(R.id.text)).getText().toString());
        confirm(buildings, 1);
        assertEquals("2", State.str(State.find("memberships", "uid", "13800000001"), "ldbh"));
    }
}
