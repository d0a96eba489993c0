/*
 * Shows a flat list of report items as two row kinds, headings and their sub-items. The kind is
 * chosen per position from whether xjitem_code is empty. getItemViewType's result selects both the
 * ViewHolder class to create and the cast used when binding. Headings show a name, a count and an
 * abnormal count, while sub-items show a name and a status label.
 */
package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.ReportBean;

import java.util.List;

public class TjItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<ReportBean.TjItem> mList;
    protected LayoutInflater mInflater;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CHILD = 1;
    private static final int TYPE_ITEM_COUNT = 2;

    public TjItemAdapter(Context context, List<ReportBean.TjItem> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //这里可以做一些属于VH初始化中的工作，如findViewByID或者设置事件监听等
        return getViewHolderByViewType(viewType);
    }

    /**
     * Both layouts are inflated on every call, though only one is used. They are inflated with a
     * null root, so their top-level layout params are not taken from the RecyclerView. A type
     * other than 0 or 1 returns null, but getItemViewType only produces those two values.
     */
    private RecyclerView.ViewHolder getViewHolderByViewType(int viewType) {
        View titleView = View.inflate(mContext, R.layout.item_report_tjitem, null);
        View childView = View.inflate(mContext, R.layout.item_report_tjitem_child, null);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_TITLE:
                holder = new TitleHoldView(titleView);
                break;
            case TYPE_CHILD:
                holder = new ChildHoldView(childView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats null and "" alike, so an item with no sub-item code becomes a
        // heading row.
        if (TextUtils.isEmpty(mList.get(position).xjitem_code)) {
            return TYPE_TITLE;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportBean.TjItem item = mList.get(position);
        // Recomputing the type from the same item keeps each cast below matched to the holder
        // class created for that type.
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                ((TitleHoldView)holder).itemNameTv.setText(item.sjitem_name);
                ((TitleHoldView)holder).itemNumTv.setText(""+item.Snum);
                ((TitleHoldView)holder).unusualTv.setText(item.Unusual + "项异常");
                break;
            case TYPE_CHILD:
                ((ChildHoldView) holder).childNameTv.setText(item.xjitem_name);
                String status = item.is_normal;
                // Putting the literal first makes a null status safe. "1" is normal, "2" abnormal
                // and "3" below the lower limit. Any other value, null included, falls to the
                // above-upper-limit label.
                if ("1".equals(status)) {
                    // 正常
                    ((ChildHoldView) holder).childNormalTv.setText("正常");
                } else if ("2".equals(status)) {
                    // 异常
                    ((ChildHoldView) holder).childNormalTv.setText("异常");
                } else if ("3".equals(status)) {
                    // 低于下限
                    ((ChildHoldView) holder).childNormalTv.setText("低于下线");
                } else {
                    // 高于上限
                    ((ChildHoldView) holder).childNormalTv.setText("高于上线");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself as the item id.
        return position;
    }

    class TitleHoldView extends RecyclerView.ViewHolder{
        TextView itemNameTv;
        TextView itemNumTv;
        TextView unusualTv;

        public TitleHoldView(View view) {
            super(view);
            itemNameTv = (TextView) view.findViewById(R.id.tjitem_name_tv);
            itemNumTv = (TextView) view.findViewById(R.id.tjitem_num_tv);
            unusualTv = (TextView) view.findViewById(R.id.tjitem_unusual_num_tv);
        }
    }

    class ChildHoldView extends RecyclerView.ViewHolder {
        TextView childNameTv;
        TextView childNormalTv;

        public ChildHoldView(View view) {
            super(view);
            childNameTv = (TextView) view.findViewById(R.id.tjitem_child_name_tv);
            childNormalTv = (TextView) view.findViewById(R.id.tjitem_child_normal_tv);

        }
    }
}
