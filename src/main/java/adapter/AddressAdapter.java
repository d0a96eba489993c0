/*
 * Shows a user's saved addresses as list rows with name, phone, address and a default marker, and
 * sends set-default and delete requests for them. getView wires each row: the marker and the row
 * layout call post_address, the delete button calls post_delladdress, and the edit button opens
 * SetAddress with the row's fields as extras. Both post methods store the row in pos and go
 * through startRequestTask, which shows a progress dialog and sends the form. The matching
 * callback dismisses the dialog and, on code 1, changes data and the position-keyed marks in map,
 * which intn rebuilds from the beans' moren values.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import com.example.jack.jxshequ.AddressActivity;
import com.example.jack.jxshequ.R;
import com.example.jack.jxshequ.SetAddress;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

 public class AddressAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list shown. The adapter keeps the caller's list object, so the delete callback's removal
     * is also seen by whoever passed it in; add swaps in another list.
     */
    private ArrayList<AddressBean> data;
    private ArrayList<AddressBean> agendata;
    /**
     * Keys are list positions, so the marks must be rebuilt whenever rows are added, removed or
     * replaced, as add and the delete callback do.
     */
    private Map<Integer, Boolean> map;
    /**
     * Row of the latest request, written by post_address and post_delladdress and read by the
     * callbacks when the reply comes back; TVLinster keeps its own field of the same name.
     */
    private int pos;
    private boolean ischoice = false;
    /**
     * Created anew in startRequestTask and dismissed by both callbacks; when the network check
     * fails none is made and no callback runs.
     */
    private ProgressDialog progressDialog;

    public AddressAdapter(Context context, ArrayList<AddressBean> data) {
        this.context = context;
        this.data = data;
        intn();
    }

    // Marks which address is the default one, by position
    private void intn() {
        // Example: moren values 0, 2, 0 give marks 0→false, 1→true, 2→false, since any nonzero
        // value counts as default. An empty list leaves the map empty.
        map = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getMoren() == 0) {
                map.put(i, false);
            } else {
                map.put(i, true);
            }
        }
    }

    /**
     * Replaces the list reference, so the marks are rebuilt before the redraw to match the new
     * positions.
     */
    public void add(ArrayList<AddressBean> agen) {
        data = agen;
        intn();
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
        ViewHoleder viewHoleder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
            viewHoleder = new ViewHoleder();
            viewHoleder.bindFind(convertView);
            convertView.setTag(viewHoleder);
        } else {
            viewHoleder = (ViewHoleder) convertView.getTag();
        }
        viewHoleder.address_item_name.setText(data.get(position).getName());
        // Unboxing relies on the map holding an entry for every position below getCount, which
        // intn provides after each list change.
        if (map.get(position)) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.choice);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; a drawable with empty bounds shows nothing.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHoleder.address_choice.setCompoundDrawables(null, drawable, null, null);
            // The default row shows only the icon; the other rows also show a set-default text
            // label.
            viewHoleder.address_choice.setText("");
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.giveup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHoleder.address_choice.setCompoundDrawables(null, drawable, null, null);
            viewHoleder.address_choice.setText("设置默认");
        }
        // Listeners are recreated on every bind, so a recycled row acts on the position it now
        // shows; both the marker and the whole row area send the set-default request.
        viewHoleder.address_choice.setOnClickListener(new TVLinster(position, viewHoleder.address_choice));
       viewHoleder.setaddrress.setOnClickListener(new TVLinster(position, viewHoleder.address_choice));
        viewHoleder.add_phone.setText(data.get(position).getPhone());
        viewHoleder.address_address.setText(data.get(position).getAddress());
        viewHoleder.address_item_enit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
          AddressActivity.iscal=true;
                // The extras copy every field of the row's bean as it is at click time, plus the
                // id under addressid and bool set to true.
                Intent intent = new Intent(context, SetAddress.class);
                intent.putExtra("name", data.get(position).getName());
                intent.putExtra("address", data.get(position).getAddress());
                intent.putExtra("phone", data.get(position).getPhone());
                intent.putExtra("telephone", data.get(position).getTelephone());
                intent.putExtra("addressid", data.get(position).getId());
                intent.putExtra("moren", data.get(position).getMoren());
                intent.putExtra("bool", true);
                context.startActivity(intent);
            }
        });
        viewHoleder.address_dell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id names the address to the server; the position is kept so delCallback
                // knows which row to remove.
                post_delladdress(data.get(position).getId(), position);
            }
        });
        return convertView;
    }

    private int susse = 0;
    /**
     * Sends the address id and the user key from Util.getUid as form fields; addCallback then uses
     * pos to pick the new default row.
     */
    private void post_address(int id, int posd) {
        pos = posd;
        Map<String, String> mapp = new HashMap<>();
        mapp.put("id", String.valueOf(id));
        mapp.put("ukey", Util.getUid(context));
        String url = Util.getUrl(context) + "/api/mall/post_setdefaultAddress.ashx";
        startRequestTask(url, mapp, addCallback);
    }

    private void post_delladdress(int id, int posd) {
        pos = posd;
        Map<String, String> mapp = new HashMap<>();
        mapp.put("id", String.valueOf(id));
        mapp.put("ukey", Util.getUid(context));
        String url = Util.getUrl(context) + "/api/mall/post_deleteAddress.ashx";
        startRequestTask(url, mapp, delCallback);
    }


    /**
     * Dismisses the dialog first so it also closes on failure. A code of 1 makes pos the only
     * default, in the marks and in the beans (which the marks are rebuilt from after a delete).
     * Other codes change nothing, and a reply that does not parse as JSON is only logged.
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
                // A reply without an integer code field throws here and is caught below, leaving
                // the list untouched.
                susse = jsonObject.getInt("code");
                if (susse == 1) {

                    // Example: with three rows and pos 2, moren becomes 0, 0, 1 and the marks
                    // false, false, true.
                    for (int j=0;j<data.size();j++){
                        data.get(j).setMoren(j == pos ? 1 : 0);
                        if (j == pos) {
                            map.put(j, true);
                        }else{
                            map.put(j,false);
                        }

                    }
                 notifyDataSetChanged();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * On code 1, removes the row at pos from data, rebuilds the default marks for the new
     * positions as on load, and redraws.
     */
    private FutureCallback<String> delCallback = new FutureCallback<String>() {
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
                susse = jsonObject.getInt("code");
                if (susse == 1) {
                    // The int overload removes by index. Example: deleting pos 1 from rows A, B, C
                    // leaves A, C, with C moved to position 1, which is why intn runs next.
                    data.remove(pos);
                    intn();
                    notifyDataSetChanged();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Click listener bound to one row's position at getView time, set on both the marker text view
     * and the row layout.
     */
    class TVLinster implements View.OnClickListener {
        private TextView tv;
        private int pos;

        public TVLinster(int posion, TextView textView) {
            this.tv = textView;
            pos = posion;
        }

        @Override
        public void onClick(View v) {

            post_address(data.get(pos).getId(), pos);
        }
    }

    /**
     * Holds a row's child views, looked up once per inflated layout and stored as the view's tag
     * so recycled rows skip findViewById.
     */
    private final class ViewHoleder {
        LinearLayout setaddrress;
        TextView address_item_name, address_choice, add_phone, address_address;
        RelativeLayout address_item_enit, address_dell;

        public void bindFind(View convertView) {
            setaddrress = (LinearLayout) convertView.findViewById(R.id.setaddrress);
            address_item_name = (TextView) convertView.findViewById(R.id.address_item_name);
            address_choice = (TextView) convertView.findViewById(R.id.address_choice);
            add_phone = (TextView) convertView.findViewById(R.id.add_phone);
            address_address = (TextView) convertView.findViewById(R.id.address_address);
            address_item_enit = (RelativeLayout) convertView.findViewById(R.id.address_item_enit);
            address_dell = (RelativeLayout) convertView.findViewById(R.id.address_dell);
        }
    }


    /**
     * Offline, it shows a toast and returns before any dialog or request, so no callback runs.
     * Otherwise it shows a dialog the user cannot cancel, which stays up until the callback
     * dismisses it.
     */
    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> fcb) {
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Ion's setBodyParameters takes a list of values per key, so each single value is wrapped
        // in a one-element list; a null map sends an empty body.
        Map<String, List<String>> mMap = new HashMap<String, List<String>>();
        List<String> mList;
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mList = new ArrayList<String>();
                mList.add(entry.getValue());
                mMap.put(entry.getKey(), mList);
            }
        }
        // Sends the form with a 30-second timeout and decodes the reply as UTF-8 before passing
        // it, or the error, to the given callback.
        Ion.with(context).load(url)
                .setTimeout(30 * 1000)
                .setBodyParameters(mMap)
                .asString(Charset.forName("utf-8"))
                .setCallback(fcb);
    }


}
