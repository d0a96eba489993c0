/*
 * Static helpers that read platform values: the system status-bar height from Android's own
 * dimension resource, and this app's version name from its package info.
 */
package com.android.tlkj.wuyou.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class AndroidUtils {

    public static float getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks the dimension up by name in the "android" package; getDimension returns it in
        // pixels for the current display.
        @SuppressWarnings("ResourceType") int status_bar_height_id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimension(status_bar_height_id);
    }

    /**
     * 获得版本名字
     */
    public static String getVersion(Context context) {
        String version = "UnknownVersion";
        // If the package lookup throws NameNotFoundException, the "UnknownVersion" default above
        // is returned.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;

    }


}
