/*
 * Draws a text band over its children near one corner. The chained setters only store values,
 * turning dp into pixels with the screen density, and build() asks for a redraw. dispatchDraw
 * draws the children first, then, if a text is set, rotates the canvas about the top right corner
 * and paints the band with its centred text. A null text, the starting state and what removeLabe
 * sets, means no label.
 */
package com.android.tlkj.wuyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.tlkj.wuyou.R;

/**
 * A layout that draws a corner label: a diagonal band with a short text across one corner.
 * setLabeText(…).setLabeWidth(…).setDistance(…).setLabeGravity(…).build() shows it, removeLabe()
 * takes it away. Width and distance are in dp.
 */
public class LabelLayout extends LinearLayout {

    public enum Gravity {
        RIGHT_TOP
    }

    private String mLabeText;
    private float mLabeWidth;
    private float mDistance;
    private Gravity mGravity = Gravity.RIGHT_TOP;
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mBandPaint.setColor(getResources().getColor(R.color.label_band));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public LabelLayout setLabeText(String text) {
        mLabeText = text;
        return this;
    }

    public LabelLayout setLabeWidth(int dp) {
        // Example: 20 dp at density 2 gives 40 px.
        mLabeWidth = dp * getResources().getDisplayMetrics().density;
        return this;
    }

    public LabelLayout setDistance(int dp) {
        mDistance = dp * getResources().getDisplayMetrics().density;
        return this;
    }

    public LabelLayout setLabeGravity(Gravity gravity) {
        mGravity = gravity;
        return this;
    }

    public void build() {
        // Stored values only show on the next draw, which this requests.
        invalidate();
    }

    public void removeLabe() {
        mLabeText = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children come first so the band lies over them.
        super.dispatchDraw(canvas);
        if (mLabeText == null) {
            return;
        }
        // RIGHT_TOP: the band runs at 45 degrees across the top right corner, mDistance from it.
        canvas.save();
        // After moving the origin to the top right corner and turning 45 degrees clockwise, the
        // new y axis points down and left into the view, so y is the distance in from the corner
        // and x runs along the band.
        canvas.translate(getWidth(), 0);
        canvas.rotate(45);
        float top = mDistance;
        // A 90 degree corner is 2y wide at distance y, so at the band's far edge, y = mDistance +
        // mLabeWidth, the half width exactly meets the two sides; example: distance 10 and width
        // 20 give a band from y 10 to 30 and x -30 to 30, with the view cutting off its ends.
        float half = mDistance + mLabeWidth;
        canvas.drawRect(-half, top, half, top + mLabeWidth, mBandPaint);
        // Text is 70% of the band's height, e.g. a 40 px band gets 28 px text.
        mTextPaint.setTextSize(mLabeWidth * 0.7f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the glyphs on the band's middle line.
        float baseline = top + mLabeWidth / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mLabeText, 0, baseline, mTextPaint);
        // Puts back the unrotated canvas for anything drawn after this.
        canvas.restore();
    }
}
