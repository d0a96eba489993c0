// Stand-in for the PullToRefresh library (not served here): a frame around a scrolling view that
// turns a drag past its top or bottom edge into a refresh call on the listener. As in the app's
// modified copy, the listener field mOnRefreshListener2 is public.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Which edges can be pulled; the app only uses BOTH. Without a mode nothing can be pulled. */
    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull distance in dp that starts a refresh when the finger is lifted. */
    private static final int REFRESH_DISTANCE_DP = 60;

    public OnRefreshListener2<T> mOnRefreshListener2;

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private Mode mMode;
    private boolean mRefreshing;
    private boolean mDragging;
    private boolean mFromStart;
    private float mDownY;
    private int mPull;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** Ends a refresh (or does nothing if none is running) and hides the indicator. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mDragging = false;
        showReset();
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the view is scrolled to its top, so a downward drag pulls instead of scrolling. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view is scrolled to its end, so an upward drag pulls instead of scrolling. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows how far the user has pulled and whether letting go now would refresh. */
    protected abstract void showPull(boolean fromStart, int distance, boolean willRefresh);

    protected abstract void showRefreshing(boolean fromStart, int height);

    protected abstract void showReset();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == null || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && isReadyForPullStart()) {
                        startDrag(true, event.getY());
                    } else if (dy < 0 && isReadyForPullEnd()) {
                        startDrag(false, event.getY());
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == null || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return onInterceptTouchEvent(event);
                }
                // Half of the finger's travel, so the indicator lags a little behind the finger.
                float dy = (event.getY() - mDownY) / 2;
                mPull = Math.max(0, (int) (mFromStart ? dy : -dy));
                showPull(mFromStart, mPull, mPull >= mRefreshDistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mRefreshDistance) {
                    startRefresh();
                } else {
                    showReset();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void startDrag(boolean fromStart, float y) {
        mDragging = true;
        mFromStart = fromStart;
        mDownY = y;
        mPull = 0;
    }

    private void startRefresh() {
        mRefreshing = true;
        showRefreshing(mFromStart, mRefreshDistance);
        if (mOnRefreshListener2 == null) {
            return;
        }
        if (mFromStart) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
