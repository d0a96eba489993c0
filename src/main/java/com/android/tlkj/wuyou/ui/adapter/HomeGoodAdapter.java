/*
 * Feeds a ListView with goods rows showing an image, a title, the original price struck through
 * and the selling price. Rows are recycled through a ViewHolder stored in each view's tag. setData
 * swaps or empties the list and triggers a redraw.
 */
package com.android.tlkj.wuyou.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.HomeGoodBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import utils.Util;

public class HomeGoodAdapter extends BaseAdapter {
    private Context context;
    private List<HomeGoodBean> list;
    /**
     * Always shows two decimals and at least one integer digit, so 12.5 becomes "12.50" and 0.3
     * becomes "0.30".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    public HomeGoodAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_goods, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_good_image);
            holder.name = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.oPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
            holder.cPrice = (TextView) convertView.findViewById(R.id.tv_selling_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        HomeGoodBean good = list.get(position);
        // The image load is skipped when the bean has no image value.
        if (good.getImg() != null) {
            Util.setImage(context, good.getImg(), holder.image);
        }
        holder.name.setText(good.getTitle());
        holder.oPrice.setText(df.format(good.getPricem()) + "");
        holder.cPrice.setText(""+df.format(good.getPrice()));
        // setFlags replaces the paint's flags with strike-through alone rather than adding it to
        // the existing ones.
        holder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return convertView;
    }

    /**
     * A non-null list is kept by reference, so later changes to it by the caller show after the
     * next notify. A null list empties the current one instead.
     */
    public void setData(List<HomeGoodBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list.clear();
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView oPrice;
        TextView cPrice;
    }
}
