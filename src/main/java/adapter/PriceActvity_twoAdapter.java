/*
 * Binds a list of Order_Whole_Bean items to rows of the priceactivity_two_item layout. getView
 * either reuses a recycled row and takes its cached views from the ViewHolder in the row's tag, or
 * inflates a new row and caches its views. It then fills in the title, subtitle, price,
 * struck-through original price and quantity, and sets the image when a URL exists. The adapter
 * holds the list given to the constructor as is, so the row count and contents follow that list.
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

import bean.Order_Whole_Bean;

import com.example.jack.jxshequ.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import utils.Util;

public class PriceActvity_twoAdapter extends BaseAdapter {

    private ArrayList<Order_Whole_Bean> data;
    private Context context;
    /**
     * Prices show at least one integer digit and exactly two decimals, so 5 becomes "5.00" and 0.5
     * becomes "0.50", each then prefixed with the ￥ sign.
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    public PriceActvity_twoAdapter(Context context, ArrayList<Order_Whole_Bean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.priceactivity_two_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bindFind(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.whole_title.setText(data.get(position).getTitle());
        viewHolder.whole_subtitle.setText(data.get(position).getSubtitle());
        viewHolder.whole_per_num.setText("￥" + df.format(data.get(position).getPrice()));
        viewHolder.per_Original.setText("￥" + df.format(data.get(position).getPricem()));
        // setFlags replaces the paint's whole flag set with only the strike-through flag, so the
        // original price is drawn crossed out; reapplying it on every bind gives the same result.
        viewHolder.per_Original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Quantity is shown with an x prefix, e.g. 3 becomes "x3".
        viewHolder.per_number.setText("x" + data.get(position).getNum());
        if (data.get(position).getImageURl() != null) {
            Util.setImage(context,data.get(position).getImageURl(),viewHolder.priceactivity_image);
        }
        return convertView;
    }

    private final static class ViewHolder {
        private TextView whole_title;
        private TextView whole_subtitle;
        private TextView whole_per_num;
        private TextView per_Original;
        private TextView per_number;
        private ImageView priceactivity_image;

        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            whole_subtitle = (TextView) convertView.findViewById(R.id.whole_subtitle);
            whole_per_num = (TextView) convertView.findViewById(R.id.whole_per_num);
            per_Original = (TextView) convertView.findViewById(R.id.per_Original);
            per_number = (TextView) convertView.findViewById(R.id.per_number);
            priceactivity_image = (ImageView) convertView.findViewById(R.id.priceactivity_image);
        }
    }
}
