// Stand-in for the androidrecording library (not served here): a view that draws the latest
// spectrum it was given with each of its renderers. Usable from XML layouts.
package com.skd.androidrecording.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {

    private final List<BarGraphRenderer> mRenderers = new ArrayList<BarGraphRenderer>();
    private final Rect mRect = new Rect();
    private byte[] mFft;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        mRenderers.add(renderer);
    }

    /** Takes a spectrum in android.media.audiofx.Visualizer's FFT layout and redraws. */
    public void updateVisualizerFFT(byte[] fft) {
        mFft = fft;
        invalidate();
    }

    /** Drops the renderers and the spectrum; the view is blank afterwards. */
    public void release() {
        mRenderers.clear();
        mFft = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFft == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        for (BarGraphRenderer renderer : mRenderers) {
            renderer.render(canvas, mFft, mRect);
        }
    }
}
