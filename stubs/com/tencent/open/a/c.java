// Stand-in for an obfuscated class of the Tencent Open SDK (not served here), as com.tencent.open.a.f uses it:
// the log settings. Levels are bits: 1 verbose, 2 debug, 4 info, 8 warning, 16 error, 32 assert.
package com.tencent.open.a;

import java.io.File;

public final class c {

    /** The log tag. */
    public static final String a = "openSDK_LOG";
    /** Levels f passes on to its file log (all but verbose). */
    public static int c = 62;
    /** Levels the file log writes (all but verbose). */
    public static int s = 62;
    /** Log directory, under external storage or the app's files directory. */
    public static final String i = "Tencent" + File.separator + "OpenSDK" + File.separator + "logs";
    /** Free bytes external storage needs before the log goes there. */
    public static final long l = 8L * 1024 * 1024;
    /** Log file name and suffix; older files get .1, .2 ... before the suffix. */
    public static final String m = "opensdk";
    public static final String n = ".log";
    /** Characters buffered before a write. */
    public static final int h = 8 * 1024;
    /** Bytes in one file before it is rotated. */
    public static final long o = 1024L * 1024;
    /** Time stamp of each line. */
    public static final String k = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Milliseconds after which buffered lines are written even if the buffer is not full. */
    public static final long t = 10 * 1000;

    private c() {
    }
}
