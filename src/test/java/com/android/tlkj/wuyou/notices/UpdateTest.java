/*
 * Exercises HandyUpdate's version check against the backend's version endpoint, using a bare
 * Activity as host. With the backend's version as it is, the check shows an offer dialog naming
 * 1.0.9, and confirming downloads the package into the cache and starts an install intent; after
 * the backend's version code is changed to 108, the check ends in a toast and no dialog. The
 * backend is reset and a new host built before each test, so the second test's change does not
 * reach the first.
 */
package com.android.tlkj.wuyou.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.update.HandyUpdate;
import com.android.tlkj.wuyou.update.UpdateParam;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * type=1 matches the app_versions row the second test edits.
     */
    private static final String URL = "http://app.example:8088/api/get_checkversion.ashx?type=1";

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    private Activity screen;

    @Before
    public void setUp() {
        Backend.reset();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        HandyUpdate.update(screen, URL, new UpdateParam.Builder(screen).setUpdatePrompt(true).build());
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getTitle().toString().contains("1.0.9"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is started only after the package file is written; a nonzero length shows
        // the download finished.
        assertTrue(new File(screen.getCacheDir(), "update/update_109.apk").length() > 0);
    }

    @Test
    public void theSameVersionIsReportedCurrent() throws Exception {
        // Editing the stored row changes what the endpoint reports on the next request.
        State.find("app_versions", "type", "1").addProperty("versionCode", 108);
        HandyUpdate.update(screen, URL, new UpdateParam.Builder(screen).setUpdatePrompt(true).build());
        TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
