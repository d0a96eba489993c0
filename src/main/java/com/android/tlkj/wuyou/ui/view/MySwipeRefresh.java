package com.android.tlkj.wuyou.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull to refresh plus load-more: when the RecyclerView given to setRecycleView is scrolled down to
 * its end, onLoad is called once; setLoading(false) allows the next call.
 */
public class MySwipeRefresh extends SwipeRefreshLayout {

    private OnLoadListener mOnLoadListener;
    private boolean isLoading;

    public interface OnLoadListener {
        void onLoad();
    }

    public MySwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setRecycleView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1) && !isLoading && !isRefreshing()
                        && mOnLoadListener != null) {
                    isLoading = true;
                    mOnLoadListener.onLoad();
                }
            }
        });
    }
}
