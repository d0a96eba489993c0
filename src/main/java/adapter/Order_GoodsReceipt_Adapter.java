/*
 * Adapter for a list of order lines that shows each line's title and a button. The button opens
 * Goods_ReceiptActivity with no extras, whichever row it is in.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Order_Whole_Bean;

import com.example.jack.jxshequ.Goods_ReceiptActivity;
import com.example.jack.jxshequ.R;

import java.util.ArrayList;

public class Order_GoodsReceipt_Adapter extends BaseAdapter {
    /**
     * Caller's list, kept by reference and read by position; a null list makes getCount throw.
     */
    private ArrayList<Order_Whole_Bean> data;
    private Context context;

    public Order_GoodsReceipt_Adapter(Context context, ArrayList<Order_Whole_Bean> data) {
        this.data = data;
        this.context = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoleder viewholeder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.whole_goodsreceipt_item, null);
            viewholeder = new ViewHoleder();
            viewholeder.bindFind(convertView);
            convertView.setTag(viewholeder);
        } else {
            viewholeder = (ViewHoleder) convertView.getTag();
        }
        viewholeder.whole_title.setText(data.get(position).getTitle());
        // The listener is set again on each bind. It carries no position, so every row's button
        // starts the same screen.
        viewholeder.whole_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, Goods_ReceiptActivity.class));
            }
        });
        return convertView;
    }

    /**
     * Holds the title and button views, which bindFind looks up in the row layout.
     */
    private final class ViewHoleder {
        TextView whole_title, whole_determine;
        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            whole_determine = (TextView) convertView.findViewById(R.id.whole_determine);
        }
    }
}
