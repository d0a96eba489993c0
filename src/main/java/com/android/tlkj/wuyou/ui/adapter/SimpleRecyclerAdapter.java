/*
 * Abstract RecyclerView adapter base that holds a context, an inflater taken from that context,
 * and an untyped list. The item count is the only method it implements.
 */
package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * 通用的RecyclerView Adapter
 */
public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter {

    protected Context mContext;
    protected List mList;
    protected LayoutInflater mInflater;

    /**
     * Private constructor, so subclasses must go through the list-taking one, which chains here.
     */
    private SimpleRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SimpleRecyclerAdapter(Context context, List list) {
        this(context);
        mList = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (mList == null) return 0;
        return mList.size();
    }
}
