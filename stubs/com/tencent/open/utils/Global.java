// Stand-in for the Tencent Open SDK's Global (not served here): facts about the running app, read
// from the process's Application (android.app.ActivityThread.currentApplication()); null before
// the app has started.
package com.tencent.open.utils;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;

public final class Global {

    private Global() {
    }

    public static String getPackageName() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : context.getPackageName();
    }

    public static File getFilesDir() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : context.getFilesDir();
    }
}
