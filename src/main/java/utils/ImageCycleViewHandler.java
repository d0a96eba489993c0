/*
 * Handler subclass that only keeps the Context given to its constructor.
 */
package utils;

import android.content.Context;
import android.os.Handler;

/**
 * @Description:滚动轮播
 */
public class ImageCycleViewHandler extends Handler {

    Context context;

    public ImageCycleViewHandler(Context context) {
        this.context = context;
    }
}
