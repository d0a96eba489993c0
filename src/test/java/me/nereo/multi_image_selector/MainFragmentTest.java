/*
 * Hosts MainFragment in a bare FragmentActivity with camera and storage permissions granted, taps
 * the grid's first tile and checks that MultiImageSelectorActivity is started for a result with a
 * limit of three. It then feeds back two paths with YUANTU set and expects the fragment to keep
 * the paths, set isYuantu and show three tiles.
 */
package me.nereo.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.android.tlkj.wuyou.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Test
    public void theAddTileOpensThePickerAndTheGridShowsWhatItReturns() {
        // Granted before the fragment starts, so no permission request is pending when the tile is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainFragment fragment = new MainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        GridView grid = (GridView) fragment.getView().findViewById(R.id.fragment_main_gridview);

        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.intent.getIntExtra("max_select_count", 0));

        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        // The result is delivered with the intent that started the picker, so it reaches the
        // request that intent belongs to.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen).putExtra("YUANTU", true));
        assertEquals(chosen, fragment.mSelectPath);
        assertTrue(fragment.isYuantu);
        // Three tiles: the two returned pictures and the add tile.
        assertEquals(3, grid.getAdapter().getCount());
    }
}
