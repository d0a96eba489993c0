/*
 * Adapter for the product lines inside one order, used as the nested list of each MyOrderAdapter
 * row. Each row shows the title, the price with the ￥ sign and the quantity, and loads an image
 * when a URL is present. The caller supplies the list with setList and then calls
 * notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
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
import java.util.List;

import utils.Util;

public class Order_Fragment_Adapter extends BaseAdapter {
    /**
     * Stays empty until setList runs, so a fresh adapter reports 0 rows.
     */
    private List<Order_Whole_Bean> data = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("#0.00");
    private Context context;

    public Order_Fragment_Adapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setList(List<Order_Whole_Bean> mydata) {
        this.data = mydata;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoleder viewholeder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.whole_order_item, null);
            viewholeder = new ViewHoleder();
            viewholeder.bindFind(convertView);
            convertView.setTag(viewholeder);
        } else {
            viewholeder = (ViewHoleder) convertView.getTag();
        }
        viewholeder.whole_title.setText(data.get(position).getTitle());
        // Price shows two decimals after the currency sign, so 8 gives "￥8.00". The quantity 3
        // shows as "x3".
        viewholeder.whole_price.setText("￥" + df.format(data.get(position).getPrice()));
        viewholeder.whole_number.setText("x" + data.get(position).getNumber());
        // A null URL starts no load and leaves the ImageView as it was.
        if (data.get(position).getImageURl() != null) {
            Util.setImage(context, data.get(position).getImageURl(), viewholeder.whole_img);
        }
        return convertView;
    }

    /**
     * Caches the four views of a row. bindFind must run before the holder's fields are read.
     */
    private final class ViewHoleder {
        TextView whole_title;
        private TextView whole_price;
        private TextView whole_number;
        private ImageView whole_img;

        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            whole_price = (TextView) convertView.findViewById(R.id.whole_price);
            whole_number = (TextView) convertView.findViewById(R.id.whole_number);
            whole_img = (ImageView) convertView.findViewById(R.id.whole_img);
        }
    }
}
