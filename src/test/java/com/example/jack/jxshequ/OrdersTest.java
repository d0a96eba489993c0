/*
 * Drives the mall's order screen against the in-process backend tables: each test signs in the
 * fixed user, opens Activity_Order, switches tabs by clicking their labels and waits for each
 * tab's pull-to-refresh list to fill. It then taps row buttons and follows the screens they start
 * with Mall.next. Results are checked on the server side through State, mostly the mall_orders
 * status of a known order id, and on screen through texts, toasts and dialogs. Each tab's adapter
 * counts two rows that are not orders, so the first order sits at position 1 and order counts
 * subtract 2.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.tlkj.wuyou.TestSupport;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import bean.MyOrderBean;
import bean.Order_Whole_Bean;
import fragment.Delivery_Order_Fragment;
import fragment.EvaluateFragment;
import fragment.Order_Fargment;
import fragment.Payment_Order_Fargment;
import fragment.Take_delivery_Fragment;
import fragment.Whole_Order_Fragment;
import fragment.YIWANCHENG_Fragment;
import fragment.Evaluate_Order_Fragment;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Started fresh in each setUp; tab() reads the tab pages by index from its fragment manager.
     */
    private Activity_Order orders;

    @Before
    public void setUp() throws Exception {
        // The backend and the user's preferences must be in place before the activity starts,
        // because Mall.start runs the whole lifecycle and the first loads go out during it.
        TestSupport.useBackend();
        Mall.signIn(Mall.UID);
        orders = Mall.start(Activity_Order.class);
    }

    /** The list of the order tab (0 全部 ... 5 已完成), once it shows that many orders. */
    private ListView tab(int page, int rows) throws Exception {
        // Takes the page at that index and casts its view's first child to the pull-to-refresh
        // view, so this relies on each tab layout putting that view first.
        View view = orders.getSupportFragmentManager().getFragments().get(page).getView();
        ListView list = ((PullToRefreshListView) ((android.view.ViewGroup) view).getChildAt(0)).getRefreshableView();
        // Blocks until the order rows, header and footer excluded, reach the count, so callers
        // never read rows before the reply has arrived.
        Mall.waitRows(list, rows);
        return list;
    }

    /**
     * Reads the status from the backend's mall_orders row, not from the list, so checks see what
     * the server stored.
     */
    private static int status(String id) {
        return State.find("mall_orders", "id", id).get("status").getAsInt();
    }

    /** All orders and one state's; an order's detail with the service phone. */
    @Test
    public void ordersByStateAndDetail() throws Exception {
        // Tab 0 must show at least five orders; the first order, at position 1, must show the
        // unpaid status.
        assertEquals("待付款", Mall.text(Mall.row(tab(0, 5), 1), R.id.myorder_status));
        orders.findViewById(R.id.Delivergoods).performClick();
        ListView unsent = tab(2, 1);
        // Exactly one order is expected on the unsent tab: adapter count minus the two non-order
        // rows.
        assertEquals(1, unsent.getAdapter().getCount() - 2);
        // The row's bottom_on button starts the order detail; Mall.next launches
        // Goods_ReceiptActivity from that started intent.
        Mall.row(unsent, 1).findViewById(R.id.bottom_on).performClick();
        Goods_ReceiptActivity detail = (Goods_ReceiptActivity) Mall.next(orders);
        // The decor view holds every view of the window, so the labels are found wherever the
        // layout puts them.
        assertEquals("收件人：张三", Mall.text(detail.getWindow().getDecorView(), R.id.address_item_name));
        assertEquals("￥79.80", Mall.text(detail.getWindow().getDecorView(), R.id.goods_totalprice));
        // The detail is given time to finish loading before its phone button is used.
        TestSupport.settle(1000);
        detail.findViewById(R.id.goods_getphone).performClick();
        // Only the started intent is checked; its tel: data must be the service number.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals("tel:0571-88880000", dial.getDataString());
    }

    /** A whole-number price and a title with a space show as sent, on every tab and by state. */
    @Test
    public void wholePricesAndSpaces() throws Exception {
        // Changes the backend's orders in place, so the replies to the reloads set off by the tab
        // clicks carry the whole-number price 59 and the title with a space.
        for (JsonObject order : State.table("mall_orders")) {
            JsonObject item = order.getAsJsonArray("items").get(0).getAsJsonObject();
            item.addProperty("tf_price", 59);
            item.addProperty("demons", "五常大米 10斤");
        }
        // Each pair is a tab label's id and the index of its page; whole_tv comes last so tab 0,
        // loaded in setUp before the change, is loaded again.
        int[][] tabs = {{R.id.payment, 1}, {R.id.Delivergoods, 2}, {R.id.Goodsreceipt, 3}, {R.id.evaluate, 4}, {R.id.yiwancheng, 5}, {R.id.whole_tv, 0}};
        for (int[] t : tabs) {
            orders.findViewById(t[0]).performClick();
            assertShownAsSent(tab(t[1], 1));
        }
        // A standalone Order_Fargment with sta 3 replaces the content view and must show the same
        // values as the tabs.
        Order_Fargment page = byState(3);
        orders.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        ListView list = Mall.list(page.getView(), R.id.order_take);
        Mall.waitRows(list, 1);
        assertShownAsSent(list);
    }

    private static void assertShownAsSent(ListView list) {
        // Position 1 is the first order; its first line item must keep the inner space and read
        // back as 59.0.
        Order_Whole_Bean good = ((MyOrderBean) list.getAdapter().getItem(1)).getPin().get(0);
        assertEquals("五常大米 10斤", good.getTitle());
        assertEquals(59.0, good.getPrice(), 0.001);
    }

    /**
     * The order state travels to the page in its arguments under the key sta.
     */
    private static Order_Fargment byState(int sta) {
        Order_Fargment page = new Order_Fargment();
        Bundle args = new Bundle();
        args.putInt("sta", sta);
        page.setArguments(args);
        return page;
    }

    /** Pulling up pages on until every order is shown (21 待收货, 25 in all). */
    @Test
    public void pullUpLoadsEveryOrder() throws Exception {
        // Twenty copies of order 73 with fresh ids: with the seed data that makes 21 orders
        // awaiting receipt and 25 in all.
        for (int i = 0; i < 20; i++) {
            JsonObject copy = State.find("mall_orders", "id", "73").deepCopy();
            copy.addProperty("id", State.nextId());
            State.table("mall_orders").add(copy);
        }
        // Each triple is tab label id, page index and the final order count.
        for (int[] t : new int[][] {{R.id.Goodsreceipt, 3, 21}, {R.id.whole_tv, 0, 25}}) {
            orders.findViewById(t[0]).performClick();
            // The first page must show 10 orders; the list's parent is the pull-to-refresh view
            // whose listener loads the next page.
            ListView list = tab(t[1], 10);
            PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
            // The counts to wait for after each pull-up: for 待收货 the rows go 10, 20, 21, and for
            // all orders 10, 20, 25.
            for (int rows : new int[] {20, t[2]}) {
                // The listener is called directly, as a finished pull-up gesture would call it.
                pull.mOnRefreshListener2.onPullUpToRefresh(pull);
                Mall.waitRows(list, rows);
            }
            TestSupport.settle(300);
            // An exact count after settling, so a repeated or extra page would fail the test.
            assertEquals(t[2], list.getAdapter().getCount() - 2);
        }
    }

    /** The order pages can be shown in a container too (Order_Fargment with its sta). */
    @Test
    public void pagesInAContainer() throws Exception {
        // Each page replaces the previous one with commitNow, so each is created and started at
        // once; only the last, the sta 3 page, must then show a row.
        Order_Fargment byState = byState(3);
        for (Fragment page : new Fragment[] {new Whole_Order_Fragment(), new Payment_Order_Fargment(),
                new Delivery_Order_Fragment(), new Take_delivery_Fragment(), new YIWANCHENG_Fragment(), byState}) {
            orders.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        }
        Mall.waitRows(Mall.list(byState.getView(), R.id.order_take), 1);
    }

    /** A page removed while its reload is under way takes the reply without its activity. */
    @Test
    public void replyAfterThePageIsGone() throws Exception {
        // The click sets off a reload of page 3, and removing the page at once makes that reply
        // arrive after the fragment has lost its activity; the test passes if settling raises
        // nothing.
        orders.findViewById(R.id.Goodsreceipt).performClick();
        Fragment page = orders.getSupportFragmentManager().getFragments().get(3);
        orders.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        TestSupport.settle(1000);
    }

    /** Reloading the pages leaves no request threads running. */
    @Test
    public void reloadsLeaveNoThreads() throws Exception {
        // Counts live Volley dispatcher threads first, then waits until the count is back to that
        // number or lower, so each queue a reload created must have been stopped.
        long before = Mall.volleyThreads();
        for (int id : new int[] {R.id.Goodsreceipt, R.id.whole_tv, R.id.payment, R.id.Delivergoods, R.id.evaluate, R.id.yiwancheng}) {
            orders.findViewById(id).performClick();
        }
        TestSupport.waitFor(() -> Mall.volleyThreads() <= before);
    }

    /** Cancel (confirmed) leaves the order cancelled; urging changes nothing. */
    @Test
    public void cancelAndUrge() throws Exception {
        orders.findViewById(R.id.payment).performClick();
        ListView unpaid = tab(1, 1);
        // Order 75 is the unpaid one; the cancel button opens a dialog whose OK button confirms.
        Mall.row(unpaid, 1).findViewById(R.id.bottom_cancel).performClick();
        Mall.clickInDialog(R.id.ppoin_add_et_ok);
        TestSupport.waitFor(() -> status("75") == 6);
        // Status 6 in the backend and an adapter count of 2, only the non-order rows, show the
        // order was cancelled and left the tab.
        TestSupport.waitFor(() -> unpaid.getAdapter().getCount() == 2);
        orders.findViewById(R.id.Delivergoods).performClick();
        // Urging the unsent order only shows the toast; order 74 must keep status 2.
        Mall.row(tab(2, 1), 1).findViewById(R.id.bottom_fahuo).performClick();
        TestSupport.waitFor(() -> "已提醒卖家尽快发货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, status("74"));
    }

    /** Confirming receipt moves the order on to be evaluated. */
    @Test
    public void confirmReceipt() throws Exception {
        orders.findViewById(R.id.Goodsreceipt).performClick();
        // Confirming receipt of order 73 through the dialog must move it to status 4.
        Mall.row(tab(3, 1), 1).findViewById(R.id.whole_determine).performClick();
        Mall.clickInDialog(R.id.ppoin_add_et_ok);
        TestSupport.waitFor(() -> status("73") == 4);
    }

    /** Three ratings, a text and a photo for the order's first product; the order is completed. */
    @Test
    public void evaluate() throws Exception {
        orders.findViewById(R.id.evaluate).performClick();
        Mall.row(tab(4, 1), 1).findViewById(R.id.bottom_evaluate).performClick();
        EvaluateActivity evaluate = (EvaluateActivity) Mall.next(orders);
        // Submitting before any rating must be refused with the toast asking for the description
        // score.
        evaluate.findViewById(R.id.btn_commit).performClick();
        assertEquals("描述相符还没有打分哦~", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.rb_describe, R.id.rb_logistics, R.id.rb_service}) {
            ((RatingBar) evaluate.findViewById(id)).setRating(4);
        }
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("很新鲜");
        ((EvaluateFragment) evaluate.getSupportFragmentManager().findFragmentById(R.id.fl_content)).mSelectPath.add(TestSupport.picture("photo.png"));
        // After three ratings of 4, the text and one picture added straight to the fragment's
        // mSelectPath, submitting opens a confirm dialog whose positive button sends the
        // evaluation.
        evaluate.findViewById(R.id.btn_commit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishing marks the end of the submit; order 72 must then have status 5,
        // the evaluation product 1, and the OrderEvaluateImg attachment that evaluation's id as
        // targetid.
        TestSupport.waitFor(evaluate::isFinishing);
        assertEquals(5, status("72"));
        JsonObject evaluation = State.table("mall_evaluations").get(0);
        assertEquals(1, evaluation.get("productid").getAsInt());
        JsonObject upload = State.where("attachments", "field", "OrderEvaluateImg").get(0);
        assertEquals(evaluation.get("id").getAsString(), upload.get("targetid").getAsString());
    }

    /** A refund with its reason from the order's detail; the order is refunding. */
    @Test
    public void refund() throws Exception {
        orders.findViewById(R.id.Goodsreceipt).performClick();
        Mall.row(tab(3, 1), 1).findViewById(R.id.bottom_on).performClick();
        Goods_ReceiptActivity detail = (Goods_ReceiptActivity) Mall.next(orders);
        // From the detail of order 73, tv_cancel starts ChargeBackActivity, which
        // Mall.next(detail) opens.
        detail.findViewById(R.id.tv_cancel).performClick();
        ChargeBackActivity refund = (ChargeBackActivity) Mall.next(detail);
        ((EditText) refund.findViewById(R.id.et_reason)).setText("买错了");
        refund.findViewById(R.id.btn_commit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Order 73 must reach status 7 and the stored refund must carry 59.0 as its amount.
        TestSupport.waitFor(() -> status("73") == 7);
        assertEquals(59.0, State.table("mall_refunds").get(0).get("amount").getAsDouble(), 0.001);
        TestSupport.waitFor(refund::isFinishing);
    }

    /** The 待评价 tab: a reply after the tab is gone is dropped. */
    @Test
    public void evaluateTabLateReply() throws Exception {
        // A bare FragmentActivity hosts Evaluate_Order_Fragment without a container and is
        // destroyed at once, so the page's reply comes after it is gone; settling must raise
        // nothing.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(new Evaluate_Order_Fragment(), "unrated").commitNow();
        host.pause().stop().destroy();
        TestSupport.settle(1000);
    }
}
