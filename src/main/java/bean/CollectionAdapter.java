/*
 * Lists Order_Whole_Bean items in classification_item rows. Each row has a delete button, an
 * add-to-cart button and a buy-now button, and the last two show or hide according to the item's
 * onselling flag and stock count. Delete first asks for confirmation in a dialog, then posts the
 * item's favorite id and user key, and removes the row when the reply has code 1. Add-to-cart
 * posts the item id the same way. Both requests go through startRequestTask, which shows a
 * blocking progress dialog that each callback dismisses first. The pos, mydiaog and progressDialog
 * fields carry state from a click to its reply, and the adapter holds and changes the caller's own
 * list.
 */
package bean;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jack.jxshequ.PriceActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fragment.Home_Shopping;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class CollectionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Order_Whole_Bean> data;
    private ArrayList<Order_Whole_Bean> dataagen;
    private int number;
    private Dialog mydiaog;
    private int pos;
    private ProgressDialog progressDialog;
    private boolean isboolean = false;

    /**
     * Logs each item's onselling flag, then keeps the caller's list without copying it, so
     * agendata and successful deletes change that same list.
     */
    public CollectionAdapter(Context context, ArrayList<Order_Whole_Bean> data) {
        for (int i = 0; i < data.size(); i++) {
            Log.d("lOOOOG===" + i, "=" + data.get(i).onselling);
        }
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

    /**
     * Appends the given items after the current ones and redraws, e.g. 10 rows plus a batch of 5
     * gives 15; dataagen keeps a reference to the latest batch.
     */
    public void agendata(ArrayList<Order_Whole_Bean> agendata) {
        dataagen = agendata;
        data.addAll(dataagen);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoleder viewholeder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classification_item, null);
            viewholeder = new ViewHoleder();
            viewholeder.bindFind(convertView);
            convertView.setTag(viewholeder);
        } else {
            viewholeder = (ViewHoleder) convertView.getTag();
        }
        viewholeder.whole_title.setText(data.get(position).getTitle());
        // Labels and the two hidden state views are set on every bind because a recycled row may
        // still carry another item's values.
        viewholeder.bottom_on.setText("加入购物车");
        viewholeder.whole_determine.setText("立即购买");
        viewholeder.whole_item_state.setVisibility(View.GONE);
        viewholeder.whole_state.setVisibility(View.GONE);
        if (data.get(position).getImageURl() != null) {
            Util.setImage(context, data.get(position).getImageURl(), viewholeder.classification_item_img);

        }
        viewholeder.calssification_commodity.setText(data.get(position).getSubtitle());
        viewholeder.whole_price.setText("￥" + df.format(data.get(position).getPrice()));
        viewholeder.whole_original.setText("￥" + df.format(data.get(position).getPricem()));
        viewholeder.whole_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // number is one field shared by all rows and holds the stock of whichever row was bound
        // last, so the click handler below calls getNumber() again instead of using it.
        number = data.get(position).getNumber();
        viewholeder.calssification_number.setText("x" + number);
        viewholeder.rela_shopping.setVisibility(View.VISIBLE);

        // Copied into a final local so the listener below sees this row's flag rather than a later
        // one.
        final boolean selling = data.get(position).onselling;

        // An item that is off sale, or on sale with zero stock, hides the cart and buy buttons and
        // leaves only delete. INVISIBLE keeps their layout space. Otherwise all three show. Every
        // branch sets all three buttons because a recycled row keeps its last visibility; e.g.
        // onselling true with stock 0 takes the second branch.
        if (!selling) {
            viewholeder.bottom_on.setVisibility(View.INVISIBLE);
            viewholeder.whole_determine.setVisibility(View.INVISIBLE);
            viewholeder.bottom_dell.setVisibility(View.VISIBLE);
        } else if (number == 0) {

            viewholeder.bottom_on.setVisibility(View.INVISIBLE);
            viewholeder.whole_determine.setVisibility(View.INVISIBLE);
            viewholeder.bottom_dell.setVisibility(View.VISIBLE);
        } else {
            viewholeder.bottom_on.setVisibility(View.VISIBLE);
            viewholeder.whole_determine.setVisibility(View.VISIBLE);
            viewholeder.bottom_dell.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind so a recycled row acts on its current position, not
        // the position it was first built for.
        viewholeder.bottom_dell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dellCollection(data.get(position).getFavoId(), position);
            }
        });
        viewholeder.bottom_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selling) {
                    Toast.makeText(context, "此商品已下架...", Toast.LENGTH_SHORT).show();
                } else if (data.get(position).getNumber() == 0) {
                    Toast.makeText(context, "库存不足...", Toast.LENGTH_SHORT).show();
                } else {
                    post_add_shopping(data.get(position).getId() + "");

                }
            }
        });
        // 立即购买 opens the buy-now screen for this row, with the extras DetailsActivity's 立即购买 gives.
        viewholeder.whole_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order_Whole_Bean bean = data.get(position);
                Intent intent = new Intent(context, PriceActivity.class);
                // PriceActivity can find these values only under these exact key strings,
                // spellings included; homeid is fixed at 10 and the id is passed as a String
                // extra.
                intent.putExtra("homeid", 10);
                intent.putExtra("titile", bean.getTitle());
                intent.putExtra("price", bean.getPrice());
                intent.putExtra("pricem", bean.getPricem());
                intent.putExtra("subtiele", bean.getSubtitle());
                intent.putExtra("number", bean.getNumber());
                intent.putExtra("id", bean.getId() + "");
                intent.putExtra("carriage", bean.getCarriage());
                intent.putExtra("img", bean.getImageURl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Same "#0.00" pattern as the price rows elsewhere: two decimals, e.g. 12.3 becomes "12.30".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * Holds the row's views, found once in bindFind and stored in the row's tag for reuse.
     */
    private final class ViewHoleder {
        TextView whole_title;
        TextView whole_determine;
        private RelativeLayout rela_shopping;
        private TextView bottom_dell;
        TextView bottom_on;
        private TextView whole_item_state;
        private TextView whole_state;
        private ImageView classification_item_img;
        private TextView calssification_commodity;
        private TextView whole_price, whole_original, calssification_number;

        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            bottom_on = (TextView) convertView.findViewById(R.id.bottom_on);
            whole_determine = (TextView) convertView.findViewById(R.id.whole_determine);
            whole_item_state = (TextView) convertView.findViewById(R.id.whole_item_state);
            whole_state = (TextView) convertView.findViewById(R.id.whole_state);
            classification_item_img = (ImageView) convertView.findViewById(R.id.classification_item_img);
            calssification_commodity = (TextView) convertView.findViewById(R.id.calssification_commodity);
            whole_price = (TextView) convertView.findViewById(R.id.whole_price);
            whole_original = (TextView) convertView.findViewById(R.id.whole_original);
            calssification_number = (TextView) convertView.findViewById(R.id.calssification_number);
            rela_shopping = (RelativeLayout) convertView.findViewById(R.id.rela_shopping);
            bottom_dell = (TextView) convertView.findViewById(R.id.bottom_dell);
        }
    }

    /**
     * Builds a new confirmation dialog from sign_out_windou on every call and stores it in
     * mydiaog. Cancel only dismisses it, and confirm hands the favorite id and row index to
     * post_dell_detalis.
     */
    private void dellCollection(String strfavodi, int pos) {
        mydiaog = new Dialog(context, R.style.my_dialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sign_out_windou, null);
        TextView textViewdiss = (TextView) root.findViewById(R.id.ppoin_add_et_diss);
        TextView textViewok = (TextView) root.findViewById(R.id.ppoin_add_et_ok);
        mydiaog.setContentView(root);
        textViewdiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydiaog.dismiss();
            }
        });
        textViewok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_dell_detalis(strfavodi, pos);
            }
        });
        mydiaog.show();

    }

    /**
     * Closes the confirmation dialog and stores the row index in pos, because the shared
     * delCallback has no other way to know which row to remove. Then it posts fid and ukey to
     * post_FavoritesDelete.ashx under the base URL from Util.getUrl.
     */
    private void post_dell_detalis(String shoopingdell, int posd) {
        mydiaog.dismiss();
        pos = posd;
        Map<String, String> map = new HashMap();
        map.put("fid", shoopingdell);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(context) + "/api/mall/post_FavoritesDelete.ashx";
        startRequestTask(url, map, delCallback);
    }

    /**
     * Posts the item id and user key to the cart-add endpoint; the reply goes to addCallback.
     */
    private void post_add_shopping(String shoopingdell) {
        Map<String, String> map = new HashMap();
        map.put("id", shoopingdell);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(context) + "/api/mall/post_cartAdd.ashx?";
        startRequestTask(url, map, addCallback);
    }

    /**
     * One instance serves every delete request. A network error shows a failure toast. A JSON
     * reply with code 1 removes the item at pos and redraws, and any other code shows the server's
     * message. A reply that is not JSON or lacks code only prints the stack trace.
     */
    private FutureCallback<String> delCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Dismissed before anything else so the blocking dialog closes on every outcome,
            // errors included.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    isboolean = true;
                    data.remove(pos);
                    Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
                    mydiaog.dismiss();
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * On code 1, shows a success toast and sets Home_Shopping.isagen to true. Errors and other
     * codes are handled the same way as in delCallback.
     */
    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    Toast.makeText(context, "成功加入购物车！", Toast.LENGTH_SHORT).show();
                    Home_Shopping.isagen = true;
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * With no network, shows a toast and returns before creating the progress dialog or sending,
     * so the callback is never called. Otherwise a non-cancelable progress dialog stays up until
     * the callback dismisses it.
     */
    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Ion's setBodyParameters takes a list of values per key, so each single value is wrapped
        // in a one-element list; a null map sends no parameters.
        Map<String, List<String>> mMap = new HashMap<String, List<String>>();
        if (map != null) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                List<String> list = new ArrayList<String>();
                list.add((String) entry.getValue());
                mMap.put((String) entry.getKey(), list);
            }
        }
        // Sends the parameters as a form body with a 30-second timeout (30 * 1000 ms), decodes the
        // reply as UTF-8, and passes either the text or the failure to the callback.
        Ion.with(context).load(url).
                setTimeout(30 * 1000)
                .setBodyParameters(mMap)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);
    }
}
