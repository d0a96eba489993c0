// Stand-in for the PullToRefresh library (not served here): a real ListView in a pull-to-refresh
// frame. The ListView always carries an indicator row as its header (so item positions start at
// 1, as the app's click handlers expect) and one as its footer; both are folded away until the
// user pulls. Usable from XML layouts.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // Set from createRefreshableView, which runs inside the base constructor, so these fields
    // must not have initializers.
    private TextView mHeaderLabel;
    private TextView mFooterLabel;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Positions passed to the listener count the header row as position 0. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Shows the view centred over the list while the list has no items. */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() != this) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        mHeaderLabel = new TextView(context);
        mFooterLabel = new TextView(context);
        listView.addHeaderView(wrap(mHeaderLabel), null, false);
        listView.addFooterView(wrap(mFooterLabel), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (isEmpty(listView)) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (isEmpty(listView)) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected void showPull(boolean fromStart, int distance, boolean willRefresh) {
        if (fromStart) {
            show(mHeaderLabel, willRefresh ? "松开立即刷新" : "下拉刷新", distance);
        } else {
            show(mFooterLabel, willRefresh ? "松开加载更多" : "上拉加载更多", distance);
            getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
        }
    }

    @Override
    protected void showRefreshing(boolean fromStart, int height) {
        if (fromStart) {
            show(mHeaderLabel, "正在刷新…", height);
        } else {
            show(mFooterLabel, "正在加载…", height);
        }
    }

    @Override
    protected void showReset() {
        show(mHeaderLabel, "", 0);
        show(mFooterLabel, "", 0);
    }

    private static View wrap(TextView label) {
        FrameLayout row = new FrameLayout(label.getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        row.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        label.setVisibility(View.GONE);
        return row;
    }

    private static void show(TextView label, String text, int height) {
        label.setText(text);
        label.getLayoutParams().height = height;
        label.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        label.requestLayout();
    }

    private static boolean isEmpty(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        return listView.getChildCount() == 0 || adapter == null
                || listView.getCount() <= listView.getHeaderViewsCount() + listView.getFooterViewsCount();
    }
}
