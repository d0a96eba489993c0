// Stand-in for the statuslib library (not served here): sets the window's status bar colour and
// whether the content is laid out under it and its icons drawn dark.
package crossoverone.statuslib;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusUtil {

    private StatusUtil() {
    }

    /**
     * @param layoutUnderStatusBar lay the content out under the status bar (full-screen layout)
     * @param darkIcons draw the status bar's text and icons dark, for a light background (API 23+)
     */
    public static void setSystemStatus(Activity activity, boolean layoutUnderStatusBar, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags = layoutUnderStatusBar ? flags | layoutFlags : flags & ~layoutFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flags = darkIcons ? flags | light : flags & ~light;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Colours the status bar (ARGB; 0 is fully transparent). */
    public static void setUseStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
