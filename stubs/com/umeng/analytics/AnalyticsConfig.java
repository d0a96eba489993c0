// Stand-in for the Umeng analytics SDK (not served here; an analytics service): the settings that
// u.aly.s reads. The app key and channel come from the manifest's <meta-data> entries
// UMENG_APPKEY and UMENG_CHANNEL (null when absent); the other settings are unset.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AnalyticsConfig {

    /** Set by wrapper frameworks (e.g. a game engine); null for a plain app. */
    public static String mWrapperType;
    public static String mWrapperVersion;
    /** The app's vertical (business type); 0 when not set. */
    public static int mVerticalType;
    public static String GPU_RENDERER;
    public static String GPU_VENDER;

    private static final String SDK_VERSION = "5.4.2";

    private AnalyticsConfig() {
    }

    public static String getAppkey(Context context) {
        return metaData(context, "UMENG_APPKEY");
    }

    public static String getChannel(Context context) {
        return metaData(context, "UMENG_CHANNEL");
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
