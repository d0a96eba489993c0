/*
 * Backs a shopping-cart list: it draws each cart entry, records which rows are checked in a map
 * keyed by row position, and keeps a running count and price total in two TextViews passed in by
 * the caller. A tap on a row goes to BtnListener, which changes addlist, shoppNum and perice step
 * by step, then checks whether every sellable row is now checked and reports that through
 * OnSelectAll. The plus, minus and delete controls post form requests through startRequestTask
 * with Ion, and the callbacks read a JSON code, where 1 means success. init must run before
 * getView, because getView unboxes isChecked.get(position).
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Order_Whole_Bean;

import com.example.jack.jxshequ.Home_Page;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class Home_ShoppingCar extends BaseAdapter {
    private Context context;
    private String msg;
    /** 定义一个计算变量listebernumber,目的是为点击+或-号时确定Listview条目价格 */
    private int listebernumber = 0;
    private ArrayList<Order_Whole_Bean> data;
    /**
     * Keyed by row position, not cart id; every position below getCount needs an entry, or the
     * unboxing in getView and BtnListener throws a NullPointerException.
     */
    public Map<Integer, Boolean> isChecked;

    /** 判断是否是选择状态 */
    private boolean ischoice = true;
    private String CartId;// 定义商品id

    /** 计算价格，由于计算出来的价格数据太长，定义保留两位小数 DecimalFormat 函数 */
    public Double perice = 0.0;

    /**
     * "#0.00" always prints two decimals and at least one integer digit: 0.5 becomes "0.50" and
     * 1234.567 becomes "1234.57".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    /** 显示所选商品价格的控件 */
    private TextView perTextView;

    private boolean isquanxuan;
    /** 定义一个数组用来关联已勾选的商品，因为某些功能如：点击结算支付等功能需要用到 */
    public ArrayList<Order_Whole_Bean> addlist = new ArrayList<Order_Whole_Bean>();
    /** 已选商品个数，显示在界面上 */
    public int shoppNum = 0;
    private TextView shopp;
    private TextView shopping_selectad;
    private ProgressDialog progressDialog;//数据加载Dialog
    /**
     * Replaced by dellCollection on every delete tap, and dismissed by post_dell_address and
     * deleteCallback.
     */
    private Dialog mydiaog;// 创建自定义Dialog

    private OnSelectAll onSelectAll;

    /**
     * Called after every row toggle with whether all sellable rows are now checked, so the host
     * can keep its select-all control in step.
     */
    public interface OnSelectAll {

        void oSAll(boolean allChecked);
    }

    @SuppressLint("UseValueOf")
    public Home_ShoppingCar(final Context context,
                            ArrayList<Order_Whole_Bean> data, boolean isquanxuan,
                            TextView per, TextView shopp, TextView shopping_selectad,
                            OnSelectAll onSelectAll) {
        this.context = context;
        this.data = data;
        perTextView = per;
        this.isquanxuan = isquanxuan;
        this.shopp = shopp;
        this.shopping_selectad = shopping_selectad;
        this.onSelectAll = onSelectAll;
        // Builds isChecked with one entry per current row before the list is first drawn.
        init(this.isquanxuan);

    }

    // 初始化isSelected的数据
    private void init(boolean isquanxuan) {
        // A new map replaces any earlier one, so positions from a longer earlier list do not carry
        // over.
        isChecked = new HashMap<Integer, Boolean>();
        if (isquanxuan) {
            isChecked.clear();
            // Every position gets the same flag: with 3 rows and isquanxuan true the map becomes
            // {0:true, 1:true, 2:true}.
            for (int i = 0; i < data.size(); i++) {
                isChecked.put(i, true);
            }

        } else {
            isChecked.clear();
            for (int i = 0; i < data.size(); i++) {
                isChecked.put(i, false);
            }
        }

    }

    /**
     * 根据全选状态重新计算已选商品数量和总价
     */
    public void ischoice() {
        // In select-all mode perice restarts at zero, while addlist and shoppNum grow from
        // whatever values they hold now.
        if (isquanxuan) {
            perice = 0.00;
            for (int i = 0; i < data.size(); i++) {
                // Skips rows that are expired, have a getNumber of 0 or less, or are off sale; an
                // on-sale row with getNumber 0 adds nothing to perice or shoppNum.
                if (data.get(i).isExpired() || !(data.get(i).getNumber() > 0)|| !data.get(i).isOnSelling()) {

                } else {
                    perice += data.get(i).getTotalPrice();
                    addlist.add(data.get(i));
                    shoppNum = shoppNum + data.get(i).getNum();
                }

                // Runs inside the loop, so the label ends up showing the count after the last row.
                shopp.setText("已选" + shoppNum + "件商品 合计:");

            }
        } else {
            // The deselect branch resets all three totals and shows the unchecked icon on the
            // select-all control; isChecked is left as it is here.
            addlist.clear();
            perice = 0.00;
            shoppNum = 0;
            shopp.setText("已选" + shoppNum + "件商品 合计:");
            shopping_selectad.setBackgroundResource(R.mipmap.shoppingcancel);
        }
        // Unlike the per-row toggle, this text carries the "总计:¥" prefix.
        perTextView.setText("总计:\u00a5" + df.format(perice));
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
     * Positions from isChecked.size() up to data.size() get false and existing flags stay as they
     * are, so rows already appended to the shared data list start unchecked; for example, a map of
     * size 4 with data of size 6 sets positions 4 and 5.
     */
    public void add(ArrayList<Order_Whole_Bean> agendata) {
        data.size();
        for (int i = isChecked.size(); i < data.size(); i++) {
            isChecked.put(i, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoleder viewHoleder = null;


        // Inflates and looks up the child views once per new row; recycled views get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_shopping_item, null);
            viewHoleder = new ViewHoleder();


            viewHoleder.home_shopll_choice = (TextView) convertView
                    .findViewById(R.id.home_shopllchoice);
            viewHoleder.title_tv = (TextView) convertView
                    .findViewById(R.id.home_shopTitel);
            viewHoleder.titlesamll_tv = (TextView) convertView
                    .findViewById(R.id.home_shopllsmelltitle);
            viewHoleder.number_tv = (TextView) convertView
                    .findViewById(R.id.item_oreder_number);
            viewHoleder.item_oreder_reduce = (TextView) convertView
                    .findViewById(R.id.item_oreder_reduce);
            viewHoleder.item_oreder_add = (TextView) convertView
                    .findViewById(R.id.item_oreder_add);
            viewHoleder.shopping_dell = (TextView) convertView
                    .findViewById(R.id.home_shopping_dell);
            viewHoleder.original_tv = (TextView) convertView
                    .findViewById(R.id.home_shopping_original);
            viewHoleder.home_im = (ImageView) convertView
                    .findViewById(R.id.home_im);
            viewHoleder.home_Present = (TextView) convertView
                    .findViewById(R.id.home_Present);
            viewHoleder.item_gules_add = (TextView) convertView
                    .findViewById(R.id.item_gules_add);

            viewHoleder.home_fr = (FrameLayout) convertView
                    .findViewById(R.id.home_fr);

           viewHoleder.idview=convertView.findViewById(R.id.idview);
            viewHoleder.idviewtwo=convertView.findViewById(R.id.idviewtwo);

            convertView.setTag(viewHoleder);
        } else {
            viewHoleder = (ViewHoleder) convertView.getTag();
        }


        /**判断是否下架**/
       if (!data.get(position).isOnSelling()) {
            // Off-sale rows hide the checkbox and the quantity stepper and show item_gules_add;
            // both branches set every visibility because a recycled view may carry the other
            // state.
            viewHoleder.home_shopll_choice.setVisibility(View.GONE);
            viewHoleder.item_gules_add.setVisibility(View.VISIBLE);
            viewHoleder.item_oreder_reduce.setVisibility(View.GONE);
            viewHoleder.number_tv.setVisibility(View.GONE);
            viewHoleder.item_oreder_add.setVisibility(View.GONE);
           viewHoleder.idview.setVisibility(View.GONE);
           viewHoleder.idviewtwo.setVisibility(View.GONE);

        } else {
           viewHoleder.idview.setVisibility(View.VISIBLE);
           viewHoleder.idviewtwo.setVisibility(View.VISIBLE);
           viewHoleder.item_oreder_reduce.setVisibility(View.VISIBLE);
           viewHoleder.number_tv.setVisibility(View.VISIBLE);
           viewHoleder.item_oreder_add.setVisibility(View.VISIBLE);
            viewHoleder.home_shopll_choice.setVisibility(View.VISIBLE);
            viewHoleder.item_gules_add.setVisibility(View.GONE);
        }


        viewHoleder.original_tv.setText("￥"
                + df.format(data.get(position).getPricem()));// 原价
        viewHoleder.home_Present.setText("￥"
                + df.format(data.get(position).getPrice()));// 现价
        // setFlags replaces all of the paint's flags with the strike-through flag, instead of
        // adding it to them.
        viewHoleder.original_tv.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);// 添加删除线

        viewHoleder.title_tv.setText(data.get(position).getTitle());
        //判断获取图片是否为null
        if (data.get(position).getImageURl() != null) {
            // 获取图片从网络
            Util.setImage(context, data.get(position).getImageURl(),
                    viewHoleder.home_im);
        }

        viewHoleder.titlesamll_tv.setText(data.get(position).getSubtitle());

        // Picks the checked or unchecked icon from the position's flag, which must exist in the
        // map.
        if (isChecked.get(position)) {
            Log.e("msgischecked", isChecked.get(position).toString());
            viewHoleder.home_shopll_choice
                    .setBackgroundResource(R.mipmap.shoppingchioce);

        } else {

            viewHoleder.home_shopll_choice
                    .setBackgroundResource(R.mipmap.shoppingcancel);
        }

        // Shows the cart quantity (getNum); the stock limit is read separately from getNumber.
        viewHoleder.number_tv.setText(data.get(position).getNum() + "");

        viewHoleder.shopping_dell.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Only opens the confirmation dialog; the delete request is posted only after OK.
                dellCollection(data.get(position).getCartId());


            }
        });

        viewHoleder.item_oreder_add.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                listebernumber = data.get(position).getNum();
                // Stock cap: with getNumber 5, a quantity of 5 gives 5 > 4 and shows the toast,
                // while a quantity of 4 posts 5.
                if (listebernumber > data.get(position).getNumber() - 1) {
                    Log.e("库存", "" + data.get(position).getNumber());
                    Toast.makeText(context, "已达到最大库存", Toast.LENGTH_SHORT).show();
                } else {
                    if (!Util.isNetworkConnected(context)) {
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                    } else {
                        // The bean's num is not changed here; the new value is only sent to the
                        // server.
                        listebernumber = data.get(position).getNum() + 1;
                       post_updat_address(listebernumber,
                                data.get(position).getCartId());

                    }
                }
            }
        });

        viewHoleder.item_oreder_reduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listebernumber = data.get(position).getNum();
                // A quantity of 1 cannot go lower; a quantity of 2 posts 1.
                if (listebernumber < 2) {
                    Toast.makeText(context, "商品数量不能再减少了...", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!Util.isNetworkConnected(context)) {
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                    } else {
                        listebernumber = data.get(position).getNum() - 1;
                        post_updat_address(listebernumber, data.get(position).getCartId());

                    }

                }

            }
        });
        // A new listener is made on each bind, holding this position and this row's choice view.
        viewHoleder.home_fr.setOnClickListener(new BtnListener(position,
                viewHoleder.home_shopll_choice));
        return convertView;
    }

    // 判断是否全选
    private Boolean isquanxuan() {
        boolean isc = true;
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isOnSelling() && data.get(i).getNumber() == 0) {

            } else {
                if (!isChecked.get(i)) {
                    isc = false;
                }
            }

        }
        return isc;

    }

    // 设置重新按钮监听事件
    class BtnListener implements View.OnClickListener {
        /**
         * Fixed when the row is bound, so it points to whatever entry was at that position then.
         */
        private int pos;
        private TextView choiceView;


        public BtnListener(int position, TextView textView) {
            pos = position;
            choiceView = textView;
        }

        @Override
        public void onClick(View v) {

            // Checking a row: with shoppNum 2 and perice 10.00, tapping a row with quantity 3 and
            // total 30 gives 5 and 40.00.
            if (!isChecked.get(pos)) {
                isChecked.put(pos, true);
                addlist.add(data.get(pos));
                shoppNum = shoppNum + data.get(pos).getNum();
                ischoice = true;
                shopp.setText("已选" + shoppNum + "件商品 合计:");
                choiceView
                        .setBackgroundResource(R.mipmap.shoppingchioce);

                perice = perice + data.get(pos).getTotalPrice();

                perTextView.setText("" + df.format(perice));

                // After either change, the select-all icon and the OnSelectAll callback both
                // follow isquanxuan().
                if (isquanxuan()) {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingchioce);
                    onSelectAll.oSAll(true);
                } else {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingcancel);
                    onSelectAll.oSAll(false);
                }
            } else if (isChecked.get(pos)) {
                // Unchecking subtracts the same getNum and getTotalPrice that were added, so the
                // totals only balance if those values did not change while the row was checked.
                ischoice = true;
                addlist.remove(data.get(pos));
                isChecked.put(pos, false);
                shoppNum = shoppNum - data.get(pos).getNum();
                shopp.setText("已选" + shoppNum + "件商品 合计：");

                choiceView
                        .setBackgroundResource(R.mipmap.shoppingcancel);

                perice = perice - data.get(pos).getTotalPrice();

                perTextView.setText("" + df.format(perice));

                if (isquanxuan()) {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingchioce);
                    onSelectAll.oSAll(true);
                } else {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingcancel);
                    onSelectAll.oSAll(false);
                }
            }

            // Redraws so that recycled rows pick up the new flags from the map.
            notifyDataSetChanged();
        }

    }

    private static final class ViewHoleder {
        private ImageView home_im;
        private TextView home_shopll_choice;
        private TextView title_tv;
        private TextView titlesamll_tv;
        private TextView number_tv;
        private TextView item_oreder_reduce;
        private TextView item_oreder_add;
        private TextView original_tv;
        private TextView home_Present;
        private TextView item_gules_add;
        private TextView shopping_dell;
        private FrameLayout home_fr;
        private View idview;
        private View idviewtwo;

    }

    /**
     * 编辑购物车里选中商品
     */
    private void post_updat_address(int Num, String cid) {
        // The body carries the new quantity, the cart id and the ukey from Util.getUid.
        Map<String, String> map = new HashMap<>();
        map.put("Num", String.valueOf(Num));

        map.put("cid", cid);
        map.put("ukey", Util.getUid(context));

        // The endpoint path is appended to the base from Util.getUrl; the parameters travel in the
        // form body, not the query string.
        String url = Util.getUrl(context)
                + "/api/mall/post_cartUpdate.ashx?";
        startRequestTask(url, map, modifyCallback);
    }

    /**
     * 删除购物车中指定商品
     */
    private void post_dell_address(String cid) {
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("ukey", Util.getUid(context));

        String url = Util.getUrl(context)
                + "/api/mall/post_cartDelete.ashx?";
        // The confirmation dialog closes before the request, even when startRequestTask then finds
        // no network.
        mydiaog.dismiss();
        startRequestTask(url, map, deleteCallback);
    }

    /**
     * 初始化请求类
     */
    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {
        // When offline, the method shows a toast and returns: no progress dialog is created and
        // the callback is never called.
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }

        // A progress dialog the user cannot cancel; each callback dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Turns the single-value map into the map-of-lists form that setBodyParameters takes; a
        // null map gives an empty body.
        Map<String, List<String>> mMap = new HashMap<String, List<String>>();

        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                List<String> list = new ArrayList<String>();
                list.add(entry.getValue());
                mMap.put(entry.getKey(), list);
            }
        }

        // Posts with a 30-second timeout, decodes the reply as UTF-8 and passes it to the given
        // callback.
        Ion.with(context).load(url).setTimeout(30000).setBodyParameters(mMap).asString(Charset.forName("utf-8")).setCallback(callback);
    }

    /**
     * 编辑购物车商品数量返回数据
     */
    private FutureCallback<String> modifyCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("修改商品数量返回======》", result);
            }
            progressDialog.dismiss();
            // A request failure sets e, so the reply is not parsed.
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Expects a JSON object with message and code; a missing key throws
                    // JSONException, which is only printed, and the progress dialog has already
                    // been dismissed above.
                    JSONObject jsonObject = new JSONObject(result);
                    msg = jsonObject.getString("message");
                    // On code 1 the context is cast to Home_Page, so the adapter must be built
                    // with that activity or a ClassCastException follows; the shown count and
                    // total then go back to zero.
                    if (jsonObject.getInt("code") == 1) {
                        ((Home_Page) context).onClik();
                        perice = 0.00;
                        shoppNum = 0;
                        shopp.setText("已选" + shoppNum + "件商品 合计：");
                        perTextView.setText(df.format(perice));
                        Toast.makeText(context, "提交成功！",
                                Toast.LENGTH_SHORT).show();
                        Home_ShoppingCar.this.notifyDataSetChanged();
                        progressDialog.dismiss();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };


    /**
     * 获取删除商品返回数据
     */
    private FutureCallback<String> deleteCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("删除商品返回======》", result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the whole data list is cleared; the caller passed that list in,
                    // so the caller's list is emptied as well. The host page is called, the
                    // select-all icon is unchecked and the total reads zero.
                    if (jsonObject.getInt("code") == 1) {
                        data.clear();
                        ((Home_Page) context).onClik();
                        shopping_selectad.setBackgroundResource(R.mipmap.shoppingcancel);
                        perice = 0.00;
                        perTextView.setText(df.format(perice));
                        mydiaog.dismiss();
                        Home_ShoppingCar.this.notifyDataSetChanged();

                        Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(context, jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                        // On a non-1 code the list is redrawn with its data unchanged.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };


    /**
     * 功能描述：删除购物车记录时设置删除确认界面
     *
     * @param strfavodi 要删除的购物车记录id
     */
    private void dellCollection(final String strfavodi) {
        // A new themed dialog is made on every call; cancel only dismisses it, and OK posts the
        // delete for the captured cart id.
        mydiaog = new Dialog(context, R.style.my_dialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(
                context).inflate(R.layout.sign_out_windou, null);
        TextView textViewdiss = (TextView) root
                .findViewById(R.id.ppoin_add_et_diss);
        TextView textViewok = (TextView) root
                .findViewById(R.id.ppoin_add_et_ok);

        mydiaog.setContentView(root);

        textViewdiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mydiaog.dismiss();

            }
        });
        //提交
        textViewok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //提交到服务器获取返回码
                post_dell_address(strfavodi);

            }
        });
        mydiaog.show();


    }

}
