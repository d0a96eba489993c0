package com.android.tlkj.wuyou.neighbours;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.android.tlkj.wuyou.TestSupport;

import com.android.tlkj.wuyou.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the neighbours' tests share: opening a screen with the extras the app gives it, lists. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras.getExtras() != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that from has just started, checking which one it is. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Waits until the list shows count rows and returns it. */
    static RecyclerView rows(RecyclerView list, int count) throws Exception {
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    /** The view of the fragment shown under that tag ("Fragment_1" = the first tab), or null. */
    static View page(FragmentActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** Taps the form's add tile and answers the picker with a new picture on the device. */
    static void pickPicture(Activity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((GridView) screen.findViewById(R.id.fragment_main_gridview)).performItemClick(null, 0, 0);
        TestSupport.pick(screen, TestSupport.picture("post.png"));
    }
}
