/*
 * Tests the image picker against a content provider registered under the authority media whose
 * query returns the listed paths, one per row, in list order. Each test creates two real files in
 * the cache directory plus the path of a file never created, opens the picker with the camera tile
 * and a maximum count, taps grid positions, presses righttext and reads the result intent.
 * AsyncTasks run inline and the main looper is idled, so the grid is filled before any tap.
 */
package me.nereo.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.android.tlkj.wuyou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

    /** The device's pictures, as MediaStore lists them (newest first). */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; tests fill the list before
         * setupContentProvider.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row carries only the path, so the projection must have exactly one column:
            // MatrixCursor.addRow rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String first;
    private String second;

    @Before
    public void seedMediaStore() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Listed first, as the newest picture, and second as the older one.
        first = File.createTempFile("new", ".jpg", dir).getAbsolutePath();
        second = File.createTempFile("old", ".jpg", dir).getAbsolutePath();
        // Cleared because the static list outlives each test.
        Media.PATHS.clear();
        // gone.jpg is never created, so the grid must leave it out.
        Media.PATHS.addAll(Arrays.asList(first, second, new File(dir, "gone.jpg").getAbsolutePath()));
        Robolectric.setupContentProvider(Media.class, "media");
        // AsyncTasks run on the calling thread; reset in @After restores the default executor for
        // later tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    private MultiImageSelectorActivity open(int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("show_camera", true).putExtra("max_select_count", max).putExtra("select_count_mode", 1);
        MultiImageSelectorActivity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        // Idling the main looper delivers the loaded pictures to the grid before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void returnsTheChosenImagesInSelectResult() {
        MultiImageSelectorActivity activity = open(9);
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // the camera tile, then the two pictures on disk; the missing file is left out
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping position 2, the older file, before position 1 gives the result in tap order:
        // second, then first.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.righttext).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(second, first), result.getStringArrayListExtra("select_result"));
        // The default is true, so reading false shows the picker wrote false.
        assertFalse(result.getBooleanExtra("YUANTU", true));
    }

    @Test
    public void noMoreThanTheMaximumIsChosen() {
        MultiImageSelectorActivity activity = open(1);
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // With a maximum of 1, the second tap is refused with the toast and the result holds only
        // first.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertEquals("已经达到最大选择数量", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.righttext).performClick();
        assertEquals(Arrays.asList(first), shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
