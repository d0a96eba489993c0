/*
 * Backs a ListView of orders where each row shows the order number, the status text, the total
 * with freight and a nested ListView of the order's products, plus action buttons chosen by
 * status. A button either starts another Activity with the order or its amount, or goes to
 * post_updat_address, directly or through the confirmation dialog built by dellCollection.
 * post_updat_address sends the status change over HTTP with Ion, and every reply goes to
 * modifyCallback. modifyCallback shows the server message and, on success, asks the hosting
 * Activity_Order to refresh. The confirmation dialog and the progress dialog are single fields
 * shared by all rows, so each new call replaces the one before.
 */
package adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.EvaluateActivity;
import com.example.jack.jxshequ.Goods_ReceiptActivity;
import com.example.jack.jxshequ.PayActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class MyOrderAdapter extends BaseAdapter {
    /**
     * Order rows. The constructor replaces this empty default with the caller's list, add swaps in
     * another, and every other method reads it by position.
     */
    private ArrayList<MyOrderBean> data = new ArrayList<>();
    private ArrayList<MyOrderBean> agendatas;
    /**
     * Formats money with two decimals and at least one integer digit, so 3 becomes "3.00" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Status text of the row most recently bound by getView. It is overwritten on every getView
     * call and read by the switch later in the same call.
     */
    private String status;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * One confirmation dialog, built in the constructor with R.style.my_dialog and reused for
     * every row. dellCollection replaces its content each time, and post_updat_address dismisses
     * it.
     */
    private Dialog mydiaog;

    /**
     * Shared completion handler for every request started by post_updat_address. It relies on that
     * call having already set progressDialog.
     */
    private FutureCallback<String> modifyCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // The progress dialog is dismissed first, so it closes on both the failure path and
            // the success path.
            progressDialog.dismiss();
            // A network or timeout failure arrives as a non-null exception. The user sees a toast,
            // and nothing is refreshed.
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Code 1 means the change succeeded: the server's message is shown, then the
                // context is cast to Activity_Order and refresh is called. The adapter must
                // therefore be built with an Activity_Order context, or this path throws
                // ClassCastException.
                if (jsonObject.getInt("code") == 1) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    ((Activity_Order) context).refresh();
                    mydiaog.dismiss();
                } else {
                    // Any other code shows the message through optString, which does not throw
                    // when the key is absent. A reply that is not valid JSON only logs the
                    // JSONException.
                    Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    public MyOrderAdapter(Context context, ArrayList<MyOrderBean> data) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so later changes to that list appear
        // after notifyDataSetChanged.
        this.data = data;
        mydiaog = new Dialog(context, R.style.my_dialog);
    }

    public void add(ArrayList<MyOrderBean> agendata) {
        // Replaces the whole list instead of appending to it, then notifies the ListView so it
        // redraws with the new rows.
        this.data = agendata;
        notifyDataSetChanged();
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
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. The ViewHolder constructor
        // stores itself as the view's tag, which the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myorder_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.number.setText(data.get(position).getNumber());
        // The string returned by Util.getStatus feeds both the label and the switch below, so it
        // must equal one of the case strings for that status's buttons to appear.
        status = Util.getStatus(data.get(position).getStatus());
        viewHolder.myorder_status.setText(status);
        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // closures of the position it showed before. Each listener captures the final position.
        viewHolder.bottom_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dellCollection(position, 2, "确定取消订单吗？");
            }
        });
        viewHolder.bottom_fahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button posts act 3 at once, with no confirmation dialog.
                post_updat_address(data.get(position).getId(), 3);
            }
        });
        viewHolder.whole_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dellCollection(position, 1, "是否确认收货？");
            }
        });
        viewHolder.bottom_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Goods_ReceiptActivity.class);
                intent.putExtra("list", data.get(position));
                context.startActivity(intent);
            }
        });
        // The payable amount is the goods total plus freight, formatted once per bind. For
        // example, a total of 30.0 with carriage 5.0 gives "35.00", which goes to PayActivity as
        // the Amount extra.
        final String amount = df.format(data.get(position).getTotal_mpney()  + data.get(position).getCarriage() );
        viewHolder.bottom_immediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or starting the payment Intent is only logged, so
                // the tap then shows nothing.
                try {
                    String oId = data.get(position).getId();
                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("Amount", amount);
                    intent.putExtra("productName", "商品购买");
                    intent.putExtra("orderId", oId);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewHolder.bottom_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EvaluateActivity.class);
                intent.putExtra("OrderBean", data.get(position));
                context.startActivity(intent);
            }
        });
        // Each branch sets all six buttons to visible or gone, so a recycled row never keeps
        // buttons from an earlier status. bottom_on is visible in every branch, and an unmatched
        // status falls to default, which shows only bottom_on.
        switch (status) {
            case "待收货":
                viewHolder.whole_determine.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            case "待付款":
                viewHolder.bottom_immediately.setVisibility(View.VISIBLE);
                viewHolder.bottom_cancel.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            case "待发货":
                viewHolder.bottom_fahuo.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            case "待评价":
                viewHolder.bottom_evaluate.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                break;
            case "已完成":
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            default:
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
        }

        // Freight is tested with an exact comparison to 0.0. Zero freight prints the goods total
        // alone with the free-shipping note, so 2 items totalling 30.0 give "共2件商品  合计:30.00
        // (免运费)".
        if (data.get(position).getCarriage() == 0.0) {
            viewHolder.whole_per_num.setText("共" + data.get(position).getPinnumber()+"件商品" + "  合计:" + df.format(data.get(position).getTotal_mpney()) + "  (免运费)");
        } else {
            // Otherwise the total includes freight and the freight is listed too: 30.0 with
            // carriage 5.0 gives "合计:35.00  (含运费5.00)".
            viewHolder.whole_per_num.setText("共" + data.get(position).getPinnumber()+"件商品" + "  合计:" + df.format(data.get(position).getTotal_mpney()  + data.get(position).getCarriage()) + "  (含运费" + df.format(data.get(position).getCarriage()) + ")");
        }

        // The nested adapter receives this order's product list and is told to redraw, since its
        // setList does not notify.
        viewHolder.order_fragment_adapter.setList(data.get(position).getPin());
        viewHolder.order_fragment_adapter.notifyDataSetChanged();

        // Tapping a product opens DetailsActivity with that product's fields as extras. position
        // picks the order and positionlist picks the product inside it, and the id is sent as a
        // string.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionlist, long id) {
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("titile", data.get(position).getPin().get(positionlist).getTitle());
                intent.putExtra("subtiele", data.get(position).getPin().get(positionlist).getSubtitle());
                intent.putExtra("price", data.get(position).getPin().get(positionlist).getPrice());
                intent.putExtra("pricem", data.get(position).getPin().get(positionlist).getPricem());
                intent.putExtra("number", data.get(position).getPin().get(positionlist).getNumber());
                intent.putExtra("setImageURl", data.get(position).getPin().get(positionlist).getImageURl());
                intent.putExtra("id", data.get(position).getPin().get(positionlist).getId()+"");
                context.startActivity(intent);
            }
        });
        // Runs after the nested list has this order's products, so Util works on the current items
        // rather than those of a recycled row.
        Util.setListViewHeightBasedOnChildren(viewHolder.listView);
        return convertView;
    }

    /**
     * Caches a row's views. Each holder owns its own Order_Fragment_Adapter bound to that row's
     * nested ListView, and tags the view with itself.
     */
    class ViewHolder {
        TextView number, whole_per_num, myorder_status, whole_determine, bottom_cancel, bottom_fahuo, bottom_on, bottom_immediately, bottom_evaluate;
        ListView listView;
        Order_Fragment_Adapter order_fragment_adapter;

        public ViewHolder(View view) {
            number = (TextView) view.findViewById(R.id.myorder_number);
            listView = (ListView) view.findViewById(R.id.myorder_listview);
            myorder_status = (TextView) view.findViewById(R.id.myorder_status);
            whole_per_num = (TextView) view.findViewById(R.id.whole_per_num);
            whole_determine = (TextView) view.findViewById(R.id.whole_determine);
            bottom_on = (TextView) view.findViewById(R.id.bottom_on);
            bottom_cancel = (TextView) view.findViewById(R.id.bottom_cancel);
            bottom_fahuo = (TextView) view.findViewById(R.id.bottom_fahuo);
            bottom_immediately = (TextView) view.findViewById(R.id.bottom_immediately);
            bottom_evaluate = (TextView) view.findViewById(R.id.bottom_evaluate);
            order_fragment_adapter = new Order_Fragment_Adapter(context);
            listView.setAdapter(order_fragment_adapter);
            view.setTag(this);
        }

    }

    /**
     * Click listener that picks a status change from the labels on two TextViews, a status string
     * and a number. setname writes those labels from the status.
     */
    class MyBLine implements View.OnClickListener {
        TextView tvRa, tvLa;
        String tat;
        int index, onnumber;

        MyBLine(String stringtat, int pos, TextView tvRa, TextView tvLa, int number) {
            this.tat = stringtat;
            this.index = pos;
            this.tvRa = tvRa;
            this.tvLa = tvLa;
            this.onnumber = number;
        }

        /**
         * Sets the two labels for the status held in tat. Statuses other than the four listed hide
         * both views.
         */
        private void setname() {
            if (tat.equals("待付款")) {
                tvRa.setText("立即支付");
                tvLa.setText("取消订单");
            } else if (tat.equals("待发货")) {
                tvRa.setText("催促发货");
                tvLa.setVisibility(View.GONE);
            } else if (tat.equals("待收货")) {
                tvRa.setText("确认收货");
                tvLa.setVisibility(View.GONE);
            } else if (tat.equals("已完成")) {
                tvRa.setText("查看订单");
                tvLa.setVisibility(View.GONE);
            } else {
                tvRa.setVisibility(View.GONE);
                tvLa.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The label text and onnumber together select the act. 0 with the cancel label posts
            // act 2, while 1 with the urge or confirm label posts act 3 or act 1. Each of these
            // then opens Goods_ReceiptActivity with no extras, and the completed status does
            // nothing.
            if (tvLa.getText().toString().equals("取消订单") && onnumber == 0) {
                post_updat_address(data.get(index).getId(), 2);
                context.startActivity(new Intent(context, Goods_ReceiptActivity.class));
            } else if (tvRa.getText().toString().equals("催促发货") && onnumber == 1) {
                post_updat_address(data.get(index).getId(), 3);
                context.startActivity(new Intent(context, Goods_ReceiptActivity.class));
            } else if (tvRa.getText().toString().equals("确认收货") && onnumber == 1) {
                post_updat_address(data.get(index).getId(), 1);
                context.startActivity(new Intent(context, Goods_ReceiptActivity.class));
            } else if (tat.equals("已完成")) {

            }
        }
    }

    /**
     * Shows the shared dialog with msg. On OK it posts the change for the order at position with
     * act type, and the cancel button only closes the dialog.
     */
    private void dellCollection(final int position, final int type, String msg) {
        // A fresh layout is inflated on each call and set as the dialog's content, replacing the
        // previous row's buttons and listeners.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sign_out_windou, null);
        TextView textViewdiss = (TextView) root.findViewById(R.id.ppoin_add_et_diss);
        TextView textViewok = (TextView) root.findViewById(R.id.ppoin_add_et_ok);
        TextView ppoin_add_tv = (TextView) root.findViewById(R.id.ppoin_add_tv);
        ppoin_add_tv.setText(msg);
        mydiaog.setContentView(root);
        textViewdiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {mydiaog.dismiss();
            }
        });
        textViewok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is left open here, because post_updat_address dismisses it before
                // anything else.
                post_updat_address(data.get(position).getId(), type);
            }
        });
        mydiaog.show();
    }

    /**
     * Sends one status change for order id with the given act. When there is no network it shows a
     * toast and returns without sending a request.
     */
    private void post_updat_address(String id, int act) {
        // Closing the confirmation dialog first means it is gone even when the network check below
        // fails.
        if (mydiaog.isShowing()) mydiaog.dismiss();
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new non-cancelable progress dialog replaces the field on each call and blocks the
        // screen until modifyCallback dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Ion appends id, act and ukey as query parameters to the endpoint built from Util.getUrl.
        // It gives up after 30000 ms (30 seconds), decodes the reply as UTF-8 and hands it to
        // modifyCallback.
        Ion.with(context).load(Util.getUrl(context) + "/api/mall/post_changeOrderSta.ashx")
                .setTimeout(30000)
                .addQuery("id", id)//订单ID
                .addQuery("act", String.valueOf(act))//act=1确认收货，2=取消订单，3=催促发货
                .addQuery("ukey", Util.getUid(context))
                .asString(Charset.forName("utf-8"))
                .setCallback(modifyCallback);
    }

}
