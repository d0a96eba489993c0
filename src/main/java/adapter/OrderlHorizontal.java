/*
 * Adapter for a list of entries, each showing a week label and an image loaded through
 * Util.setImage when the entry has a URL. It also records a selected index through
 * setSelectedPosition.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderhorizontalBean;

import com.example.jack.jxshequ.R;

import java.util.ArrayList;

import utils.Util;

public class OrderlHorizontal extends BaseAdapter {
    private ArrayList<OrderhorizontalBean> horizontals;

    private Context context;

    /**
     * Selected index, 0 until setSelectedPosition changes it. Setting it does not notify the list.
     */
    private int selectedPosition = 0;

    public OrderlHorizontal(Context context, ArrayList<OrderhorizontalBean> horizontals) {
        this.context = context;
        this.horizontals = horizontals;
    }

    @Override
    public int getCount() {
        return horizontals.size();
    }

    @Override
    public Object getItem(int position) {
        return horizontals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag, and recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_horizontal, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.order_date);
            viewHolder.tv_week = (TextView) convertView.findViewById(R.id.order_week);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.order_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_week.setText(horizontals.get(position).getOrderweek());
        // With a null URL no image load starts, so a recycled row keeps whatever image it had.
        if (horizontals.get(position).getURl()!=null){
            Util.setImage(context,horizontals.get(position).getURl(),viewHolder.image);
        }
        return convertView;
    }

    /**
     * Holds the image, label and container views found in item_order_horizontal.
     */
    private final class ViewHolder {
        private ImageView image;
        private TextView tv_week;
        private LinearLayout linearLayout;
    }
}
