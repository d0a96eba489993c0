package utils;

import android.app.Activity;

import java.io.File;

/**
 * The smaller copy of a picked photo that the mall uploads instead of the original; the same work
 * as the app's com.android.tlkj.wuyou.util.ImageCompressUtils.
 */
public class ImageCompressUtils {

    public static File getFile(Activity activity, String path) {
        return com.android.tlkj.wuyou.util.ImageCompressUtils.getFile(activity, path);
    }
}
