/*
 * Calls the five static log methods of f in turn under one tag and expects ShadowLog to hold one
 * entry each, verbose to error, in call order. After f.b() the file opensdk.log in the directory
 * f.c() returns must hold the debug and error lines but not the verbose one.
 */
package com.tencent.open.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class fTest {

    @Test
    public void logsAtEachLevelAndKeepsAllButVerboseInItsFile() throws Exception {
        f.a("QQ", "verbose line");
        f.b("QQ", "debug line");
        f.c("QQ", "info line");
        f.d("QQ", "warn line");
        f.e("QQ", "error line");
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QQ")) {
            levels.add(item.type);
        }
        assertEquals(Arrays.asList(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), levels);

        // tearing down writes the buffered lines to the log file
        f.b();
        String text = new String(Files.readAllBytes(new File(f.c(), "opensdk.log").toPath()), "UTF-8");
        assertFalse(text.contains("verbose line"));
        assertTrue(text.contains("D/QQ") && text.contains("error line"));
    }
}
