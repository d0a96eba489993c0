// Stand-in for the androidrecording library (not served here): draws a spectrum as vertical bars,
// one per `divisions` frequency bins, rising from the bottom edge (or hanging from the top).
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer {

    /** Loudest bin: 10 * log10(127^2 + 128^2). */
    private static final float MAX_DB = 45f;

    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        mDivisions = Math.max(1, divisions);
        mPaint = paint;
        mTop = top;
    }

    /** fft is in android.media.audiofx.Visualizer's FFT layout. */
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        int bars = bins / mDivisions;
        for (int i = 0; i < bars; i++) {
            int k = i * mDivisions;
            float re = fft[2 * k];
            float im = k == 0 ? 0 : fft[2 * k + 1];
            float power = re * re + im * im;
            float db = power > 1 ? (float) (10 * Math.log10(power)) : 0;
            float height = Math.min(1f, db / MAX_DB) * rect.height();
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            if (mTop) {
                canvas.drawLine(x, rect.top, x, rect.top + height, mPaint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, mPaint);
            }
        }
    }
}
