// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the app key that reports are sent under (null when the app has none, and then nothing is sent).
package u.aly;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

public final class z {

    private z() {
    }

    public static String g(Context context) {
        return AnalyticsConfig.getAppkey(context);
    }
}
