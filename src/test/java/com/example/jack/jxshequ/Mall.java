package com.example.jack.jxshequ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.TestSupport;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.State;
import bean.UserBean;

/**
 * The mall tests' shared steps: the preferences the main app writes before opening the mall, and
 * starting a screen the way the app does.
 */
final class Mall {
    static final String UID = "13800000001";

    private Mall() {
    }

    /** As HomeActivity does before it opens Home_Page: uid, url and the user as JSON. */
    static void signIn(String uid) {
        Context app = RuntimeEnvironment.getApplication();
        UserBean user = new UserBean();
        user.setName("李四");
        user.setXmadd("杭州市西湖区文一路88号");
        user.setXmmc("阳光花园");
        user.setLdmc("2号楼");
        user.setUnitid("1");
        user.setRoomid("301");
        user.setLXDH("0571-88880001");
        user.setTel(uid);
        app.getSharedPreferences("uid", 0).edit().putString("uid", uid).commit();
        app.getSharedPreferences("url", 0).edit().putString("url", "http://app.service.example:8088/").commit();
        app.getSharedPreferences("user", 0).edit().putString("user", new com.google.gson.Gson().toJson(user)).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle(300);
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) throws Exception {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen the app started, opened as Android would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Waits until the list shows at least that many rows (not counting header and footer). */
    static void waitRows(final ListView list, final int rows) throws Exception {
        TestSupport.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows);
    }

    /** A row of the list, laid out by its adapter (header rows counted). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The list inside a pull-to-refresh view of the screen or page. */
    static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The user's rows of a table of the stand-in backend. */
    static List<JsonObject> rows(String table, String uid) {
        return State.where(table, "uid", uid);
    }

    /** Taps a view of the dialog shown last. */
    static void clickInDialog(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.settle(100);
    }

    /** The live worker threads of Volley request queues (a queue that is stopped lets its own end). */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher))
                .count();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown TextView under root whose text contains the words. */
    static TextView find(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
