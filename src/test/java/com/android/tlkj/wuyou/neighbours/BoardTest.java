/*
 * Robolectric tests of the neighbours screens: the board list and a post's detail, replies,
 * agrees, pictures, processing history, board tabs, publishing and the Q&A tab. Before every test
 * the @Before step calls Backend.reset() and logs in as 13800000001. post() opens a post's detail
 * screen by bbsid and waits for its list, and comment() sends a reply through that list's comment
 * dialog. categories() opens the category dialog through the options menu. Assertions read
 * rendered text views and rows in State's tables.
 */
package com.android.tlkj.wuyou.neighbours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.data.model.LinLiItem;
import com.android.tlkj.wuyou.ui.activity.CameraActivity;
import com.android.tlkj.wuyou.ui.activity.LinqDetailActivity;
import com.android.tlkj.wuyou.ui.activity.LinqPhotoViewActivity;
import com.android.tlkj.wuyou.ui.fragment.LDBBSFragment;
import com.android.tlkj.wuyou.ui.isnew.BBSItemActivity;
import com.android.tlkj.wuyou.ui.isnew.LinLiActivity;
import com.android.tlkj.wuyou.ui.isnew.Social2Activity;

import backend.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    @Before
    public void signIn() throws Exception {
        backend.Backend.reset();
        TestSupport.login("13800000001", "123456");
    }

    /**
     * The cast assumes the id belongs to a TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static LinqDetailActivity post(String bbsid) throws Exception {
        // Only bbsid is set on the item passed in the "item" extra, so the detail screen has to
        // load the rest itself.
        LinLiItem item = new LinLiItem();
        item.bbsid = bbsid;
        LinqDetailActivity screen = Screens.open(LinqDetailActivity.class, new Intent().putExtra("title", "帖子详情").putExtra("item", item));
        ListView list = screen.findViewById(R.id.listView);
        // The adapter appears only once the post has loaded, so callers can read the list straight
        // away.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** Writes a reply in the post's comment dialog and confirms it. */
    private static void comment(ListView list, String words) {
        // The dialog is taken as soon as it is shown. The result of the reply is not awaited, so
        // callers wait on a toast or on the comment count.
        list.findViewById(R.id.comment_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theBoardListsTheProjectsPostsAndOpensOne() throws Exception {
        Social2Activity social = Screens.open(Social2Activity.class, new Intent().putExtra("title", "邻里互动"));
        RecyclerView list = Screens.rows(social.findViewById(R.id.recycler_view), 2);
        // Adapter position 1 is the second row: the badminton post, whose comment count reads "1".
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("周末一起打羽毛球", text(row, R.id.content));
        assertEquals("1", text(row, R.id.comment));
        row.findViewById(R.id.item_layout).performClick();

        LinqDetailActivity detail = Screens.follow(social, LinqDetailActivity.class);
        ListView replies = detail.findViewById(R.id.listView);
        TestSupport.waitFor(() -> replies.getAdapter() != null);
        assertEquals("这周六下午三点，小区羽毛球场，欢迎报名。", text(replies, R.id.content));
        // One row for the post body, checked just above, plus its one reply, matching the "1"
        // comment count on the board row.
        assertEquals(1 + 1, replies.getAdapter().getCount());

        // the menu's "我要发帖" opens the publishing screen
        RoboMenuItem publish = new RoboMenuItem();
        publish.setTitle("我要发帖");
        // The screen's menu handler is called directly with a fake item, without opening the
        // options menu.
        social.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, publish);
        // Robolectric records started intents, so the publishing screen is checked by class name
        // without being launched.
        assertEquals(CameraActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the board menu's category dialog once the categories have loaded. */
    private static AlertDialog categories(Social2Activity social) throws Exception {
        RoboMenuItem choose = new RoboMenuItem();
        choose.setTitle("选择分类");
        social.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, choose);
        // Per the javadoc, the categories have to load first, so the dialog is awaited until it is
        // an AlertDialog and showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCancelledCategoryChoiceKeepsTheFilterAndARejectedPageHidesTheSpinner() throws Exception {
        Social2Activity social = Screens.open(Social2Activity.class, new Intent().putExtra("title", "邻里互动"));
        RecyclerView list = Screens.rows(social.findViewById(R.id.recycler_view), 2);
        LDBBSFragment board = (LDBBSFragment) social.getSupportFragmentManager().findFragmentByTag("Fragment_1");
        View spinner = board.getView().findViewById(R.id.progress_container);
        AlertDialog dialog = categories(social);
        // Picking list position 1 and confirming filters the board down to one post.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A second category dialog is cancelled. The reload below still yields 1 row, which shows
        // the earlier filter survived the cancel.
        categories(social).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        board.fillDataFromNet(0, true);
        // The spinner going to GONE marks the end of the reload.
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getItemCount());

        // With the "users" table empty the backend answers "用户不存在". The spinner must still be
        // hidden afterwards, not left spinning.
        State.table("users").clear();
        board.fillDataFromNet(10, false);
        TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void leavingTheBoardBeforeARejectedPageArrives() throws Exception {
        // The activity is built with a controller rather than Screens.open, so its lifecycle can
        // be driven to destroy.
        ActivityController<Social2Activity> screen = Robolectric.buildActivity(Social2Activity.class,
                new Intent().putExtra("title", "邻里互动")).setup();
        Screens.rows(screen.get().findViewById(R.id.recycler_view), 2);
        // Clearing "users" makes the page request about to be sent come back rejected.
        State.table("users").clear();
        ((LDBBSFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Fragment_1")).fillDataFromNet(0, true);
        // The screen is torn down before the reply arrives. settle(1000) lets the late reply be
        // handled, and the test passes if that throws nothing.
        screen.pause().stop().destroy();
        TestSupport.settle(1000);
    }

    @Test
    public void aPostThatFailsToLoadHidesTheSpinnerAndIgnoresTaps() throws Exception {
        LinLiItem item = new LinLiItem();
        // The test expects the backend to answer "帖子不存在" for bbsid "999".
        item.bbsid = "999";
        LinqDetailActivity screen = Screens.open(LinqDetailActivity.class, new Intent().putExtra("title", "帖子详情").putExtra("item", item));
        TestSupport.waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_container).getVisibility());
        ListView list = screen.findViewById(R.id.listView);
        list.findViewById(R.id.agree_layout).performClick();
        list.findViewById(R.id.comment_layout).performClick();
        // After the failed load, taps on agree and comment open no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aReplyIsListedAndCounted() throws Exception {
        LinqDetailActivity screen = post("701");
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("1评论", text(list, R.id.comments));

        // An empty reply is refused with a toast.
        comment(list, "");
        TestSupport.waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        comment(list, "我也来");
        TestSupport.waitFor(() -> text(list, R.id.comments).equals("2评论"));
        // Three rows: the post body, the existing reply and the new one.
        assertEquals(3, list.getAdapter().getCount());
        // The new reply is stored as a row in "posts" whose replyto is the post it answers.
        assertEquals("701", State.str(State.find("posts", "content", "我也来"), "replyto"));
    }

    @Test
    public void anAgreeCountsOnceAndThePictureOpens() throws Exception {
        LinqDetailActivity screen = post("701");
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("2认同", text(list, R.id.agrees));
        list.findViewById(R.id.agree_layout).performClick();
        TestSupport.waitFor(() -> text(list, R.id.agrees).equals("3认同"));
        // The second tap is asserted without waiting, so the refusal toast is expected on the tap
        // itself.
        list.findViewById(R.id.agree_layout).performClick();
        assertEquals("您已经认同过啦...", ShadowToast.getTextOfLatestToast());
        // After two taps, "agrees" holds a single row for post 701.
        assertEquals(1, State.where("agrees", "bbsid", "701").size());

        ViewPager pager = list.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Tapping the first pager page opens the full-size photo screen.
        pager.getChildAt(0).performClick();
        LinqPhotoViewActivity photo = Screens.follow(screen, LinqPhotoViewActivity.class);
        assertNotNull(photo.findViewById(R.id.image));
    }

    @Test
    public void thePostsProcessingHistory() throws Exception {
        LinqDetailActivity screen = post("702");
        screen.findViewById(R.id.linq_tab_progress).performClick();
        // Both checks are needed because the tab's fragment can exist before its list has an
        // adapter.
        TestSupport.waitFor(() -> Screens.page(screen, "Fragment_2") != null
                && ((ListView) Screens.page(screen, "Fragment_2").findViewById(R.id.listView)).getAdapter() != null);
        ListView history = Screens.page(screen, "Fragment_2").findViewById(R.id.listView);
        assertEquals(2, history.getAdapter().getCount());
        // The row view is built straight from the adapter with a null convertView, not taken from
        // the laid-out list.
        assertEquals("标题：已受理", text(history.getAdapter().getView(0, null, history), R.id.title));
    }

    @Test
    public void theBoardTabsFilterThePosts() throws Exception {
        LinLiActivity screen = Screens.open(LinLiActivity.class, new Intent().putExtra("title", "邻里"));
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        ListView list = screen.findViewById(R.id.listview);
        // One "全部分类" tab plus one tab per row of "boards"; that tab's list shows 2 posts.
        TestSupport.waitFor(() -> tabs.getTabCount() == 1 + State.table("boards").size() && list.getAdapter().getCount() == 2);
        assertEquals("全部分类", tabs.getTabAt(0).getText().toString());

        // Tab 1 is the first board, which narrows the list to one post.
        tabs.getTabAt(1).select();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("邻里闲聊", text(row, R.id.type));
        assertEquals("算我一个", text(row, R.id.textcontent));
        row.performClick();
        LinqDetailActivity detail = Screens.follow(screen, LinqDetailActivity.class);
        assertNotNull(detail);
    }

    @Test
    public void publishAPostWithAPicture() throws Exception {
        CameraActivity screen = Screens.open(CameraActivity.class, new Intent().putExtra("title", "我要发帖"));
        // The type label changing to "邻里闲聊" marks that the categories have loaded.
        TestSupport.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.type).equals("邻里闲聊"));
        screen.findViewById(R.id.commit).performClick();
        // Empty title and content are refused on the tap itself, with no request.
        assertEquals("标题或者内容不能为空...", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.title)).setText("寻猫启事");
        ((EditText) screen.findViewById(R.id.content)).setText("橘猫一只，在3号楼附近走失");
        Screens.pickPicture(screen);
        screen.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(() -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));
        // The new post is found by its title, and its bbsid links it to exactly one attachment
        // row.
        String bbsid = State.str(State.find("posts", "title", "寻猫启事"), "bbsid");
        assertEquals(1, State.where("attachments", "targetid", bbsid).size());
    }

    @Test
    public void theQuestionsAndAnAnswer() throws Exception {
        Social2Activity social = Screens.open(Social2Activity.class, new Intent().putExtra("title", "邻里互动"));
        social.findViewById(R.id.social_tab_qa).performClick();
        TestSupport.waitFor(() -> Screens.page(social, "Fragment_2") != null
                && Screens.page(social, "Fragment_2").findViewById(R.id.recycler_view) != null);
        // The Q&A tab's recommended list is expected to show one row.
        RecyclerView recommended = Screens.rows(Screens.page(social, "Fragment_2").findViewById(R.id.recycler_view), 1);
        View row = recommended.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("请问小区的快递柜放在哪个位置？", text(row, R.id.content));
        row.findViewById(R.id.bbs_list_item).performClick();
        BBSItemActivity item = Screens.follow(social, BBSItemActivity.class);
        // The answer is shown prefixed with two tab characters.
        assertEquals("\t\t快递柜在东门保安室旁边。", text(item.getWindow().getDecorView(), R.id.bbs_item_answer));
    }
}
