/*
 * Backs a list view with a plain List: the count, item lookup and ids all come from mList, and
 * each subclass builds its rows with mInflater from the same list.
 */
package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mList; subclasses only write getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Kept by reference, so a caller that changes its list and then calls notifyDataSetChanged
     * sees the rows follow.
     */
    protected List mList;

    public BaseListAdapter(Context context, List list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids do not stay with an item when the list changes.
        return position;
    }
}
