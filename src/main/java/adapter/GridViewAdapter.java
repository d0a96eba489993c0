/*
 * Fills grid cells with products: image, title, struck-through original price and current price,
 * each formatted to two decimals. The list starts empty, and setmList only swaps the reference
 * without redrawing, so the caller must call notifyDataSetChanged, as Home_Adapter does after each
 * bind.
 */
package adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.HomeGridviewBean;

import com.example.jack.jxshequ.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import utils.Util;

public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount is zero until setmList runs.
     */
    private List<HomeGridviewBean> mList = new ArrayList<>();
    DecimalFormat df = new DecimalFormat("#0.00");
    public GridViewAdapter(Context context) {
        mContext = context;
    }

    public List<HomeGridviewBean> getmList() {
        return mList;
    }

    public void setmList(List<HomeGridviewBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HomeGridviewBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but not attaching gives the cell the grid's layout
            // parameters; the new holder tags the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A bean with no URL skips the image load.
        if (mList.get(position).getImurl() != null) {
            Util.setImage(mContext, mList.get(position).getImurl(), holder.home_im_one);
        }
        holder.title.setText(mList.get(position).getTitle());
        // Example: an oricem of 8 shows as 8.00, with no currency sign.
        holder.priceone.setText(""+df.format(mList.get(position).getOricem()));
        holder.time_perice.setText(""+df.format(mList.get(position).getPeice()));
        holder.priceone.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
        return convertView;
    }

    class ViewHolder {
        TextView title,time_perice,priceone;
        ImageView home_im_one;

        /**
         * Finds the cell's views and stores the holder as the view's tag, which getView reads back
         * for recycled cells.
         */
        public ViewHolder(View view) {
            home_im_one = (ImageView) view.findViewById(R.id.home_im_one);
            title = (TextView) view.findViewById(R.id.gridview_titile);
            time_perice = (TextView)view.findViewById(R.id.time_perice);
            priceone = (TextView)view.findViewById(R.id.priceone);
            view.setTag(this);
        }
    }
}
