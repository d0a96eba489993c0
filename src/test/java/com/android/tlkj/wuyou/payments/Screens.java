package com.android.tlkj.wuyou.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.CMBWebActivity;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.State;

/** Starts fee screens as the app does and finds the alert they show. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> screen, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the payment page the screen opens for a new order; that order (the last made). */
    static JsonObject orderOpenedInPaymentPage(Activity screen, String urlPart) throws Exception {
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        List<JsonObject> orders = State.table("orders");
        JsonObject order = orders.get(orders.size() - 1);
        Assert.assertEquals(CMBWebActivity.class.getName(), web.getComponent().getClassName());
        Assert.assertTrue(web.getStringExtra("url").endsWith(urlPart + State.str(order, "orderNo")));
        return order;
    }

    /** The alert on screen (not a wait dialog), or null. */
    static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }
}
