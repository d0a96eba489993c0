// Stand-in for an obfuscated class of the Tencent Open SDK (not served here), as com.tencent.open.a.f uses it:
// the log that gets every message: Android's log (logcat).
package com.tencent.open.a;

import android.util.Log;

public final class e {

    public static final e a = new e();

    private e() {
    }

    public void b(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority(level), tag, text);
    }

    static int priority(int level) {
        switch (level) {
            case 1:
                return Log.VERBOSE;
            case 2:
                return Log.DEBUG;
            case 4:
                return Log.INFO;
            case 8:
                return Log.WARN;
            case 16:
                return Log.ERROR;
            default:
                return Log.ASSERT;
        }
    }
}
