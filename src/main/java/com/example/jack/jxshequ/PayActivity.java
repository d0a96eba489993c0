/*
 * Shows the amount to pay for an order and lets the user choose a payment method, then pays the
 * order through the Alipay app. When the pay button is pressed, the code checks that Alipay is
 * installed and asks the shop server for a signed order string. It then passes that string to the
 * Alipay SDK on a worker thread, and the SDK's result map comes back through mHandler on the
 * thread that created the activity, where success or failure is shown. The method code in number
 * is shared between the list adapter, which assigns it while drawing rows, and the pay button,
 * which reads it.
 */
package com.example.jack.jxshequ;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.AuthResult;
import bean.PayInfoBean;
import bean.PayResult;

import com.alipay.sdk.app.PayTask;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.Util;

public class PayActivity extends BaseActivity {
    private LinearLayout llPay;
    private TextView money;
    private ListView lvPay;
    /**
     * Payment options shown in lvPay; initView puts in a single Alipay entry, already checked.
     */
    private List<PayInfoBean> list = new ArrayList<>();
    private PayAdapter payAdapter;
    private TextView title;
    /**
     * Method code read by the pay button: 0 is Alipay, 1 is WeChat, 2 means nothing chosen yet.
     * PayAdapter.getView overwrites it whenever it draws a checked row.
     */
    private int number = 2;
    private String amount;//所需要支付的金额
    private String productName;//产品名称
    private String orderId;//订单号

    /**
     * Values for Message.what, telling handleMessage whether msg.obj holds a payment result or an
     * authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    ///支付宝回调支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, so the worker thread that
        // called the Alipay SDK can hand its result here and the dialogs are created off that
        // thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw Map returned by PayTask.payV2; PayResult reads the status
                    // and result from it.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the dialog's confirm button opens the order list and closes
                        // this screen, so Back does not return to an order that is already paid.
                        new AlertDialog.Builder(PayActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage("支付成功！")
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(PayActivity.this, Activity_Order.class));
                                                PayActivity.this.finish();
                                            }
                                        }).show();
                    } else {
                        // Any status other than 9000, including user cancel, lands here and shows
                        // the whole PayResult text.
                        showAlert(PayActivity.this, "支付失败: " + payResult);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    // No code in this class posts SDK_AUTH_FLAG; the case only handles an
                    // authorization result map if one is sent.
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Both checks must pass: a 9000 status with any other result code still
                        // counts as a failure below.
                        showAlert(PayActivity.this, "授权成功: " + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(PayActivity.this, "授权失败: " + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        bindFind();
        title.setText("选择支付");
        // Extras set by PriceActivity: "Amount" is the total without its currency sign, for
        // example "24.80", and "orderId" is the id the server returned when the order was
        // submitted.
        amount = getIntent().getStringExtra("Amount");
        productName = getIntent().getStringExtra("productName");
        orderId = getIntent().getStringExtra("orderId");
        initView();
        addListener();
    }

    //绑定控件
    void bindFind(){
        title = (TextView) findViewById(R.id.title);
        money = (TextView) findViewById(R.id.tv_money);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        lvPay = (ListView) findViewById(R.id.lv_pay);
    }

    /**
     * Must run after bindFind, because it writes into money and lvPay.
     */
    private void initView() {
        money.setText("¥："+amount);
        PayInfoBean alipay = new PayInfoBean();
        alipay.setPayName("支付宝");
        alipay.setChecked(true);
        list.add(alipay);
        payAdapter = new PayAdapter();
        lvPay.setAdapter(payAdapter);
    }

    private void addListener() {
        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row index as the method code. notifyDataSetChanged then
                // redraws the rows, and getView sets number again from whichever entry is checked.
                number = position;
                payAdapter.notifyDataSetChanged();
            }
        });
        llPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Still 2 only if no checked row has been drawn yet.
                if (number == 2) {
                    showShortToast("请选择支付方式");
                } else {
                    final String param;
                    // Converts yuan to fen by multiplying by 100 and casting, which truncates:
                    // "24.80" gives 2480. parseDouble throws if amount is null or not numeric.
                    long Amount = (long)(Double.parseDouble(amount) * 100);//以分为单位
                    Log.e("金额以分为单位====》",Amount+" ");
                    if (number == 0) {
                        //跳转到支付宝
                        String str = "alipays://platformapi/startApp";
                        Uri uri = Uri.parse(str);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // resolveActivity returns null when no installed app handles the alipays
                        // scheme. That null result is taken to mean the Alipay app is missing.
                        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                        if (componentName != null) {
                             // GET request carrying the amount string, order id and user key. The
                             // server's reply body is used as the order string for the SDK.
                             param = Util.getUrl(PayActivity.this) + "api/mall/post_AliPay.ashx?"
                                    + "Amount=" + amount + "&OrderId=" + orderId + "&ukey=" + Util.getUid(PayActivity.this);
                            Log.e("提交支付宝订单url===", param);
                            final ProgressDialog progressDialog = new ProgressDialog(PayActivity.this);
                            progressDialog.setMessage("数据提交中...");
                            progressDialog.show();
                            Ion.with(PayActivity.this)
                                    .load(param)
                                    .asString()
                                    .setCallback(new FutureCallback<String>() {
                                        @Override
                                        public void onCompleted(Exception e, String result) {
                                            // Ion passes either a result or an exception. The
                                            // dialog is dismissed on both paths, before any early
                                            // return.
                                            if (result != null) {
                                                Log.e("提交支付宝订单===》", result);
                                            }
                                            progressDialog.dismiss();
                                            if (e != null) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            if (result == null) return;
                                               // Removes "amp;" so that HTML-escaped "&amp;"
                                               // separators become plain "&" before the string goes
                                               // to the SDK.
                                               String   orderInfo = result.replaceAll("amp;","");
                                            Log.e("订单信息====》", orderInfo);
                                            final String orderInfo1 =orderInfo;
                                            Runnable payRunnable = new Runnable() {

                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask(PayActivity.this);
                                                    // payV2 blocks until the Alipay app returns, which
                                                    // is why it runs on payThread rather than on the UI
                                                    // thread. The second argument asks the SDK to show
                                                    // its loading UI.
                                                    Map<String, String> result = alipay.payV2(orderInfo1, true);
                                                    Log.i("msp", result.toString());
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    // The result goes back to mHandler so that
                                                    // handleMessage builds the dialogs on the handler's
                                                    // thread.
                                                    mHandler.sendMessage(msg);
                                                }
                                            };
                                            // 在子线程中发起支付
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                        }
                                    });
                        } else {
                            showAlert(PayActivity.this, "手机未安装支付宝，该方式仅支持支付宝APP，请下载支付宝APP进行支付");
                        }
                    } else if (number == 1) {
                        // Only checks that WeChat is installed; this branch sends no request.
                        if(!isWeixinAvilible(PayActivity.this)){
                            showAlert(PayActivity.this, "手机未安装微信，该方式仅支持微信APP，请下载微信APP进行支付");
                            return;
                        }
                    }

                }
            }
        });
    }

    /**
     * Detects WeChat by scanning every installed package for the name com.tencent.mm. It returns
     * false if the list is null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * Uses the framework AlertDialog with a confirm button that does nothing extra. onDismiss may
     * be null, as in the two-argument overload.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new android.app.AlertDialog.Builder(ctx)
                .setTitle(R.string.hint)
                .setMessage(info)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * Adapter over list that draws each payment row. When a checked row is drawn, it writes that
     * row's method code into number.
     */
    private class PayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row and its ViewHolder tag when one is given, so the findViewById
         * lookups run only once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_pay, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PayInfoBean payInfoBean = list.get(position);
            // Rows are told apart by their display name. A name other than these two leaves the
            // recycled row's old image and text in place.
            if (payInfoBean.getPayName().equals("微信支付")) {
                viewHolder.image.setImageResource(R.mipmap.ic_wechat);
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.name.setText("微信支付");
                if (payInfoBean.isChecked()) {
                    // The selection is assigned while drawing: a checked WeChat row sets number to
                    // 1 and a checked Alipay row sets it to 0.
                    number = 1;
                    viewHolder.choose.setImageResource(R.mipmap.choice);
                } else {
                    viewHolder.choose.setImageResource(R.mipmap.giveup);
                }
            } else if (payInfoBean.getPayName().equals("支付宝")) {
                viewHolder.image.setImageResource(R.mipmap.ic_alipay);
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.name.setText("支付宝");
                if (payInfoBean.isChecked()) {
                    number = 0;
                    viewHolder.choose.setImageResource(R.mipmap.choice);
                } else {
                    viewHolder.choose.setImageResource(R.mipmap.giveup);
                }
            }

            return convertView;
        }

        /**
         * Holds the three child views of one item_pay row; it is stored as the row's tag.
         */
        class ViewHolder {
            ImageView image;
            TextView name;
            ImageView choose;
        }
    }
}
