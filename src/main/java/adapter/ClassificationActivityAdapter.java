/*
 * Shows order line items, each with title, struck-through original price, subtitle, image, current
 * price and quantity, with the row's action buttons hidden. The caller's list is shown as given,
 * and add swaps in a new one and redraws. getView reuses rows through a ViewHoleder kept as the
 * view's tag.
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

public class ClassificationActivityAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Order_Whole_Bean> data;
    private ArrayList<Order_Whole_Bean> agendata;
    /**
     * Always two decimals and at least one integer digit: 12.5 becomes 12.50 and 0.5 becomes 0.50.
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    public ClassificationActivityAdapter(Context context, ArrayList<Order_Whole_Bean> data) {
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
        return position;
    }

    /**
     * Replaces the list reference rather than appending to it; the redraw then uses the new rows.
     */
    public void add(ArrayList<Order_Whole_Bean> agendatas) {
        data = agendatas;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoleder viewHoleder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classification_item, null);
            viewHoleder = new ViewHoleder();
            viewHoleder.bindFind(convertView);
            convertView.setTag(viewHoleder);
        } else {
            viewHoleder = (ViewHoleder) convertView.getTag();
        }
        viewHoleder.whole_title.setText(data.get(position).getTitle());
        // setFlags replaces the paint's flags with only the strike-through flag.
        viewHoleder.whole_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
        // Example: a pricem of 12.5 shows as ￥12.50.
        viewHoleder.whole_original.setText("￥" + df.format(data.get(position).getPricem()));
        viewHoleder.calssification_commodity.setText(data.get(position).getSubtitle());
        // Loading is skipped when the bean has no image URL.
        if (data.get(position).getImageURl() != null) {
            Util.setImage(context, data.get(position).getImageURl(), viewHoleder.classification_item_img);
        }
        viewHoleder.whole_price.setText("￥" + df.format(data.get(position).getPrice()));
        // Quantity is shown with an x prefix, for example x3.
        viewHoleder.calssification_number.setText("x" + data.get(position).getNumber());
        // These two buttons are hidden on every bind, so no row in this list shows them.
        viewHoleder.bottom_on.setVisibility(View.GONE);
        viewHoleder.whole_determine.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * bindFind must run once on a fresh layout before the holder is read; it also hides
     * bottom_dell once, since getView never shows it again.
     */
    private final class ViewHoleder {
        private TextView whole_title;
        private TextView whole_original;
        private ImageView classification_item_img;
        private TextView calssification_commodity;
        private TextView whole_price;
        private TextView calssification_number;
        private TextView bottom_on;
        private TextView whole_determine;
        private TextView bottom_dell;

        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            whole_original = (TextView) convertView.findViewById(R.id.whole_original);
            calssification_commodity = (TextView) convertView.findViewById(R.id.calssification_commodity);
            classification_item_img = (ImageView) convertView.findViewById(R.id.classification_item_img);
            whole_price = (TextView) convertView.findViewById(R.id.whole_price);
            calssification_number = (TextView) convertView.findViewById(R.id.calssification_number);
            bottom_on = (TextView) convertView.findViewById(R.id.bottom_on);
            whole_determine = (TextView) convertView.findViewById(R.id.whole_determine);
            bottom_dell = (TextView) convertView.findViewById(R.id.bottom_dell);
            bottom_dell.setVisibility(View.GONE);

        }
    }
}
