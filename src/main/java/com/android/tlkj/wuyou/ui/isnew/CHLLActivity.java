/*
 * Lets the user type or pick a mobile number, fetches the data-plan products offered for it from a
 * recharge server, and pays for one through Alipay, WeChat Pay or a bank web page. The number
 * field's TextWatcher formats input as groups of 3, 4 and 4 digits. At 13 characters it calls
 * initData(phone), which groups the returned products by name, sorts them and fills the GridView
 * (one tile per group) and the ListView (the offers in the selected group); any other length
 * restores six disabled placeholder tiles. A buy button opens selectPayMode, whose three branches
 * each submit an order for phoneText and the chosen product id, then hand the server's payment
 * parameters to that channel.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.data.model.WxPayModel;
import com.android.tlkj.wuyou.ui.activity.CMBWebActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.ui.view.LabelLayout;
import com.android.tlkj.wuyou.util.GsonUtils;
import bean.AuthResult;
import bean.PayResult;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CHLLActivity extends ToolbarActivity {

    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String RSA2_PRIVATE = "";
    public static final String PID = "";
    public static final String TARGET_ID = "";
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries an Alipay payV2 result map from the
     * background pay thread; SDK_AUTH_FLAG is handled by mHandler but no code here sends it.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    public static final String RSA_PRIVATE = "";

    EditText phonenum;
    GridView gridView;
    ListView listView;
    TextView contactname;
    InputMethodManager manager;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(CHLLActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CHLLActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(CHLLActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(CHLLActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView binds the widgets, initGridView attaches both adapters, and only
        // then can initData cast and notify those adapters without a NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chll);
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        initView();
        initGridView();
        initData();
        initEditView();
    }

    private void initEditView() {
        // Keeps the field in the "138 1234 5678" shape: beforeTextChanged records whether a digit
        // is about to be added at a group boundary or a character removed just after one, and
        // afterTextChanged applies the matching space edit.
        phonenum.addTextChangedListener(new TextWatcher() {
            boolean isjia = false;
            boolean isjian = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isjia = false;
                isjian = false;
                // At length 3 or 8 with one character incoming, the new digit starts a new group.
                // Example: "138" plus "1" becomes "1381", and afterTextChanged inserts a space
                // before the last character, giving "138 1".
                if ((s.length() == 3 || s.length() == 8) && after == 1) {
                    isjia = true;
                }
                // At length 5 or 10 with a deletion, the remaining text ends in a lone space.
                // Example: deleting the "1" of "138 1" leaves "138 ", and afterTextChanged drops
                // that trailing space, giving "138".
                if ((s.length() == 5 || s.length() == 10) && after == 0) {
                    isjian = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isjia)
                    s.insert(s.length() - 1, " ");
                if (isjian)
                    s.delete(s.length() - 1, s.length());
                // 13 characters is a full 11-digit number plus its two spaces. The keyboard is
                // hidden and the product lookup gets the digits only, e.g. "138 1234 5678" is sent
                // as "13812345678".
                if (s.length() == 13) {
                    Log.d(s.toString().trim(), "---");
                    contactname.setTextColor(Color.parseColor("#999999"));
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    initData(s.toString().replaceAll(" ", ""));
                } else {
                    // Any incomplete number resets the screen to placeholders and clears the
                    // contact name, so a name picked from contacts does not outlive an edited
                    // number.
                    initData();
                    contactname.setText("");
                    contactname.setTextColor(Color.parseColor("#999999"));
                }

            }
        });
    }

    /**
     * lists holds one Assemble per product name and backs the GridView; typelist is the ListView's
     * data and, once loaded, is the very types list of the selected Assemble rather than a copy.
     */
    List<Assemble> lists = new ArrayList<>();
    List<Type> typelist = new ArrayList<>();
    String[] productNames = {"XX30M", "XX50M", "XX100M", "XX200M", "XX500M", "XX1000M"};

    /**
     * Builds one placeholder group per entry in productNames, each holding a Type with only
     * proName set. With loaded false the grid draws them greyed with prices hidden, and the grid
     * is disabled so tiles cannot be picked. typelist is cleared, so the offer list is empty.
     */
    private void initData() {

        loaded = false;
        lists.clear();
        typelist.clear();
        for (int i = 0; i < 6; i++) {
            Type type = new Type();
            type.proName = productNames[i];
            Assemble assemble = new Assemble();
            assemble.types.add(type);
            lists.add(assemble);
        }
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        gridView.setEnabled(false);
    }

    /**
     * loaded switches the grid between placeholder and real styling. phoneText is the number whose
     * products are shown; every order request sends it as mob.
     */
    boolean loaded = false;
    String phoneText = "";

    /**
     * Fetches the products for phone and rebuilds lists. The non-cancelable dialog blocks input
     * until the request ends. On a network error, a code other than 1, or an empty result, the
     * current placeholders stay and only a Toast or stack trace results.
     */
    private void initData(final String phone) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        Ion.with(this)
                .load("http://recharge.example/api/VcRecharge/Get?mob=" + phone + "&keyword=" + Uri.encode("联通"))

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") != 1) {
                                Toast.makeText(CHLLActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The "result" string is parsed into Type objects. The grouping,
                            // sorting and adapters read only proName, proPrice, proStat, proMark
                            // and proId.
                            List<Type> tempType = (List<Type>) GsonUtils.fromJson(jsonObject.optString("result"), new TypeToken<List<Type>>() {
                            }.getType());
                            if (tempType == null || tempType.isEmpty()) {
                                Toast.makeText(CHLLActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Groups products by proName: each product joins the existing group
                            // with the same name, or starts a new group. Example: products A 10, B
                            // 5, A 8 give groups [A 10, A 8] and [B 5].
                            lists.clear();
                            for (Type type : tempType) {
                                boolean isNewGroup = true;
                                for (Assemble assemble : lists) {
                                    for (Type grouped : assemble.types) {
                                        if (type.proName.equals(grouped.proName)) {
                                            assemble.types.add(type);
                                            isNewGroup = false;
                                            // stop iterating the group that was just modified
                                            break;
                                        }
                                    }
                                }
                                if (isNewGroup) {
                                    Assemble assemble = new Assemble();
                                    assemble.types.add(type);
                                    lists.add(assemble);
                                }
                            }

                            // Each group is sorted by ascending proPrice, so types.get(0) is its
                            // cheapest offer. In the example [A 10, A 8] becomes [A 8, A 10].
                            for (Assemble assemble : lists) {
                                if (assemble.types.size() > 1) {
                                    Collections.sort(assemble.types, new Comparator<Type>() {

                                        @Override
                                        public int compare(Type lhs, Type rhs) {
                                            double lhsPrice = lhs.proPrice;
                                            double rhsPrice = rhs.proPrice;
                                            if (lhsPrice > rhsPrice)
                                                return 1;
                                            else if (lhsPrice == rhsPrice)
                                                return 0;
                                            else
                                                return -1;
                                        }
                                    });
                                }
                            }


                            // Groups are ordered by their cheapest price, which relies on the
                            // per-group sort above. In the example, B (5) comes before A (8).
                            Collections.sort(lists, new Comparator<Assemble>() {

                                @Override
                                public int compare(Assemble lhs, Assemble rhs) {
                                    double lhsPrice = lhs.types.get(0).proPrice;
                                    double rhsPrice = rhs.types.get(0).proPrice;
                                    if (lhsPrice > rhsPrice)
                                        return 1;
                                    else if (lhsPrice == rhsPrice)
                                        return 0;
                                    else
                                        return -1;
                                }
                            });


                            // The cheapest group starts selected, and typelist aliases its list so
                            // the ListView shows its offers. phoneText is only updated here, after
                            // a successful load.
                            loaded = true;
                            lists.get(0).isSelect = true;
                            typelist = lists.get(0).types;
                            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            gridView.setEnabled(true);
                            phoneText = phone;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    private void initGridView() {

        // One tile per Assemble, built from a freshly inflated view on every call. The tile shows
        // the group's first, and so cheapest, Type.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return lists.size();
            }

            @Override
            public Object getItem(int position) {
                return lists.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(CHLLActivity.this).inflate(R.layout.item_liuliang, parent, false);

                TextView name = (TextView) view.findViewById(R.id.name);
                TextView price = (TextView) view.findViewById(R.id.price);

                // There are three looks: placeholder (before any load), unselected product and
                // selected product. The price is made visible only in the selected branch.
                if (!loaded) {
                    view.findViewById(R.id.ll).setBackgroundResource(R.drawable.bg_heibai);
                    name.setTextColor(getResources().getColor(R.color.light_gray));
                    price.setTextColor(getResources().getColor(R.color.light_gray));
                    price.setVisibility(View.GONE);
                } else {
                    if (!lists.get(position).isSelect) {
                        view.findViewById(R.id.ll).setBackgroundResource(R.drawable.bg_goumai);
                        name.setTextColor(getResources().getColor(R.color.colorPrimary));
                        price.setTextColor(getResources().getColor(R.color.colorPrimary));

                    } else {
                        view.findViewById(R.id.ll).setBackgroundResource(R.drawable.bg_bendi);
                        name.setTextColor(Color.WHITE);
                        price.setTextColor(Color.WHITE);
                        price.setVisibility(View.VISIBLE);
                    }
                }

                // The corner label is derived from proStat bits across all types in the group.
                // Within one type, bit 4 beats bit 2, and a later type overwrites an earlier one's
                // label. Example: a lone type with proStat 6 gets "热销"; with no bit set the label
                // is removed.
                String state = "";
                for (Type type : lists.get(position).types) {
                    if ((type.proStat & 2) == 2) {
                        state = "推荐";
                    }
                    if ((type.proStat & 4) == 4) {
                        state = "热销";
                    }
                }
                LabelLayout labelLayout = (LabelLayout) view.findViewById(R.id.ll);
                if (state.isEmpty()) {
                    labelLayout.removeLabe();
                } else {
                    labelLayout.setLabeText(state) //角标的内容
                            .setLabeWidth(15)
                            .setDistance(10)
                            .setLabeGravity(LabelLayout.Gravity.RIGHT_TOP)  //角标的位置
                            .build();
                }
                // The first two characters of proName are not shown; the placeholder "XX30M"
                // displays as "30M".
                name.setText(lists.get(position).types.get(0).proName.substring(2, lists.get(position).types.get(0).proName.length()));
                price.setText(lists.get(position).types.get(0).proPrice + "元");

                return view;
            }
        });
        // Single-selection: every group is cleared before the tapped one is marked. typelist is
        // re-pointed at that group, and both views are refreshed.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (Assemble assemble : lists) {
                    assemble.isSelect = false;
                }
                lists.get(position).isSelect = true;
                typelist = lists.get(position).types;
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        // One row per offer in the selected group. Each row has a price, a coverage tag, an HTML
        // description and a buy button.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return typelist.size();
            }

            @Override
            public Object getItem(int position) {
                return typelist.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(CHLLActivity.this).inflate(R.layout.item_chll_list, null);
                // Prices are shown with two decimals, e.g. 5.5 becomes "5.50元".
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) view.findViewById(R.id.price)).setText(df.format(typelist.get(position).proPrice) + "元");
                String state = "";
                // Coverage tag from proStat: bit 1024 gives "本地" and bit 2048 gives "全国". If both
                // bits are set, the later check wins and "全国" is shown.
                if ((typelist.get(position).proStat & 1024) == 1024) {
                    state = "本地";
                }
                if ((typelist.get(position).proStat & 2048) == 2048) {
                    state = "全国";
                }
                ((TextView) view.findViewById(R.id.add)).setText(state);
                ((TextView) view.findViewById(R.id.mark)).setText(Html.fromHtml(typelist.get(position).proMark));

                final String proId = typelist.get(position).proId;
                // The buy button passes the product id to selectPayMode, which uses it as proid in
                // the order request.
                view.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPayMode(typelist.get(position).proId);
                    }
                });
                return view;
            }
        });


    }


    /**
     * Shows a chooser with three payment buttons. Each button starts its flow for the same product
     * id and then dismisses the dialog.
     */
    private void selectPayMode(final String id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite an earlier setContentView.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_select_pay);
        window.findViewById(R.id.zhifubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlipayPay(id);
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWX(id);
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.yiwangtong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payYiWangTong(id);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Submits an Alipay order for phoneText and id. The server's first result entry carries the
     * "parameter" order string handed to the Alipay SDK.
     */
    private void startAlipayPay(String id) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();

        Ion.with(this)
                .load("http://recharge.example/api/VcRecharge/subOrder?mob=" + phoneText + "&proid=" + id + "&paytype=alipay")

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") != 1) {
                                Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String s = ((JSONObject) jsonObject.optJSONArray("result").get(0)).optString("parameter");

                            // PayTask.payV2 blocks while the Alipay flow runs, so it is called on
                            // a new thread. Its result map goes back to the UI thread through
                            // mHandler as SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(CHLLActivity.this);
                                    Map<String, String> result = alipay.payV2(s, true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();


                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 微信支付
     */
    public void payWX(String id) {

        // Submits a WeChat Pay order and builds a PayReq from the first WxPayModel in the
        // response. The WeChat SDK reports the payment outcome outside this class; here only the
        // request is sent.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();

        Ion.with(this)
                .load("http://recharge.example/api/VcRecharge/subOrder?mob=" + phoneText + "&proid=" + id + "&paytype=wx")

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") != 1) {
                                Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<WxPayModel> tempType = (List<WxPayModel>) GsonUtils.fromJson(jsonObject.optString("result"), new TypeToken<List<WxPayModel>>() {
                            }.getType());

                            WxPayModel wxPayModel = tempType.get(0);
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(CHLLActivity.this, null);

                            // 将该appId注册到微信
                            msgApi.registerApp(wxPayModel.Appid);
                            // Each PayReq field is copied from the server's prepay data. The app
                            // id is registered with the WeChat API just before sending.
                            PayReq request = new PayReq();
                            request.appId = wxPayModel.Appid;
                            request.partnerId = wxPayModel.mch_id;
                            request.prepayId = wxPayModel.prepay_id;
                            request.packageValue = wxPayModel.Package;
                            request.nonceStr = wxPayModel.Noncestr;
                            request.timeStamp = wxPayModel.Timestamp;
                            request.sign = wxPayModel.Sign;

                            // Result code 1234 is set for whichever activity started this one,
                            // before control passes to WeChat.
                            setResult(1234);
                            msgApi.sendReq(request);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Two chained requests: first a login with the stored user's uid and localPwd, whose first
     * result supplies TENNO; then an order with paytype=cmb. The order's "parameter" with TENNO
     * appended becomes the URL opened in CMBWebActivity.
     */
    public void payYiWangTong(final String id) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();

        Ion.with(this)
                .load("http://login.example:8088//Account/UserLogin.ashx?name=" + User.getUserFromDb().uid + "&pwd=" + User.getUserFromDb().localPwd)

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") != 1) {
                                Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            final String tenno = ((JSONObject) jsonObject.optJSONArray("result").get(0)).optString("TENNO");

                            // The same progress dialog is shown again to cover the second request.
                            // The inner callback dismisses it.
                            progressDialog.show();

                            Ion.with(CHLLActivity.this)
                                    .load("http://recharge.example/api/VcRecharge/subOrder?mob=" + phoneText + "&proid=" + id + "&paytype=cmb")

                                    .asString()
                                    .setCallback(new FutureCallback<String>() {
                                        @Override
                                        public void onCompleted(Exception e, String result) {
                                            progressDialog.dismiss();
                                            if (e != null) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                if (jsonObject.optInt("code") != 1) {
                                                    Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }

                                                String s = ((JSONObject) jsonObject.optJSONArray("result").get(0)).optString("parameter");
                                                startActivity(new Intent(CHLLActivity.this, CMBWebActivity.class).
                                                        putExtra("title", "一网通支付").putExtra("url", s + tenno));

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A group of offers sharing one proName. types is kept sorted by price after a load, and
     * isSelect marks the highlighted tile.
     */
    class Assemble {
        List<Type> types = new ArrayList<>();
        boolean isSelect = false;
    }

    /**
     * One product offer as delivered in the server's "result" array. Placeholder instances set
     * only proName.
     */
    class Type {
        public double proPrice;

        public String proOpt;
        public Object proOptInt;
        public String proCateId;
        public int proStat;
        public int proOriginalPrice;
        public String proName;
        public String proCode;
        public String proId;
        public int proDiscount;
        public String proMark;

        public boolean IsEnabled;
    }

    /**
     * Binds the widgets used throughout the class. The contact icon opens the system contact
     * picker with request code 7788, which onActivityResult matches.
     */
    private void initView() {
        phonenum = (EditText) findViewById(R.id.phone);
        gridView = (GridView) findViewById(R.id.gridview);
        listView = (ListView) findViewById(R.id.listview);
        contactname = (TextView) findViewById(R.id.contactname);


        findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.PICK");
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 7788);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return from the contact picker started in initView.
        if (requestCode == 7788 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String usernumber = "";
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

            // Lists the phone numbers of that contact id. The loop keeps the last one, and
            // usernumber stays empty if there is none.
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            while (phone.moveToNext()) {
                usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // Strips dashes and spaces and reinserts the 3-4-4 spacing. Example: "138-1234-5678"
            // becomes "138 1234 5678" (13 characters).
            StringBuffer formattedNumber = new StringBuffer(usernumber.replaceAll("-", "").replaceAll(" ", ""));
            if (formattedNumber.length() > 3)
                formattedNumber.insert(3, " ");
            if (formattedNumber.length() > 8)
                formattedNumber.insert(8, " ");
            // The name is set before the number because setting a 13-character number runs the
            // watcher's fetch branch, which only recolours contactname. Any other length runs the
            // branch that clears the name just set.
            contactname.setText(username);
            phonenum.setText(formattedNumber);
        }

    }
}
