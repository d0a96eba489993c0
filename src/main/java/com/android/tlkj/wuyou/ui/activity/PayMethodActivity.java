/*
 * Shows the payable amount and a list of payment methods, then starts a payment when the pay area
 * is tapped. The Alipay path downloads an order string from the URL passed in the launching intent
 * and hands it to the Alipay SDK. The WeChat path builds, signs and posts an unified-order XML
 * request, then turns the reply into a signed app payment request for the WeChat client. The
 * intent extras "amount" and "url" are read once in onCreate and kept in fields that getOrderId
 * and onViewClicked read later. selectedPosition is shared by the list click listener, the
 * adapter's check marks and the switch in onViewClicked.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.AuthResult;
import bean.PayInfoBean;
import bean.PayResult;

import com.alipay.sdk.app.PayTask;
import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.WxOrderInfo;
import com.android.tlkj.wuyou.ui.view.NoScrollListView;
import com.android.tlkj.wuyou.util.DateFormat;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 支付方式
 */
public class PayMethodActivity extends ToolbarActivity {

    /**
     * Endpoint that postWxOrder sends the UTF-8 XML body to.
     */
    private static final String wxOrderUrl = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    /**
     * Key passed to Utils.wxSign both for the unified-order signature and for the PayReq signature
     * sent to the WeChat client.
     */
    private static final String Key = "YOUR_WX_API_KEY";

    TextView tvAmount;
    NoScrollListView lvPay;
    LinearLayout payLayout;
    /**
     * Rows shown by PayMethodAdapter; the row index doubles as the case value in onViewClicked, so
     * row 0 must be the Alipay entry.
     */
    private List<PayInfoBean> pList = new ArrayList<>();
    private PayMethodAdapter payMethodAdapter;
    private String payUrl, amount;
    /**
     * Starts at 0, so the first row is already checked and payable before any tap.
     */
    private int selectedPosition = 0;
    /**
     * Kept as a field, so entries from an earlier tap remain and are overwritten key by key on the
     * next WeChat attempt.
     */
    private Map<String, String> oMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method);

        Bundle bundle = getIntent().getExtras();
        // amount is shown as text and, on the WeChat path, parsed as a decimal number of yuan; url
        // serves as the Alipay order endpoint and as the source of the order id.
        amount = bundle.getString("amount");
        payUrl = bundle.getString("url");

        Log.e("获取orderID===》", getOrderId() + "1111"+payUrl);

        initView();
        addListener();
    }

    private void initView() {

        tvAmount = (TextView) findViewById(R.id.tv_amount);
        lvPay = (NoScrollListView) findViewById(R.id.lv_pay);
        payLayout = (LinearLayout) findViewById(R.id.ll_pay);

        tvAmount.setText("¥：" + amount);

        // getView matches this exact name to pick the icon and label, so the text must equal one
        // of the names it checks.
        PayInfoBean payInfoBean = new PayInfoBean();
        payInfoBean.setPayName("支付宝支付");
        pList.add(payInfoBean);

        payMethodAdapter = new PayMethodAdapter();
        lvPay.setAdapter(payMethodAdapter);
    }

    private void addListener() {
        // A tap only records the row and redraws so getView moves the check mark; payment starts
        // only from payLayout.
        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                payMethodAdapter.notifyDataSetChanged();
            }
        });

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
    }

    /**
     * 获取orderid，url中没有时用当前时间
     */
    private String getOrderId() {
        String orderid = "";

        if (payUrl != null && payUrl.contains("&orderid=")) {
            String[] urlParts = payUrl.split("&");
            String orderIdPart = urlParts[1];
            orderid = orderIdPart.replace("orderid=", "");

        } else {
            orderid = DateFormat.getDateyyyyMMddHHmmss(System.currentTimeMillis());
        }
        return orderid;
    }

    public void onViewClicked() {

        switch (selectedPosition) {
            case 0://支付宝支付
                // resolveActivity returns null when no installed app handles the alipays scheme,
                // and that check gates the whole Alipay path.
                Uri uri = Uri.parse("alipays://platformapi/startApp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ComponentName componentName = intent.resolveActivity(getPackageManager());
                if (componentName != null) {

                    // The dialog is stored in a field that the callback below dismisses.
                    loadingDialog = LoadingDialogUtils.createLoadingDialog(mContext, "加载中...");
                    // The response body of payUrl is used directly as the order string for the
                    // SDK.
                    Ion.with(PayMethodActivity.this)
                            .load(payUrl)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {

                                    if (result != null) {
                                        Log.e("提交支付宝订单===》", result);
                                    }

                                    // Dismissed before the error check, so it closes on every
                                    // outcome; a null result without an error does nothing
                                    // further.
                                    loadingDialog.dismiss();
                                    if (e != null) {
                                        e.printStackTrace();

                                    } else {
                                        if (result == null) {

                                        } else {
                                            //去掉字符串里的amp;
                                            final String orderInfo = result.replaceAll("amp;", "");

                                            // Removing "amp;" turns escaped separators back into
                                            // plain ones, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
                                            Log.e("提交支付宝订单222===》", orderInfo);

                                            // payV2 blocks until the user leaves the Alipay flow,
                                            // so it runs on its own thread; the boolean asks the
                                            // SDK to show its loading UI.
                                            Runnable payRunnable = new Runnable() {

                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask(PayMethodActivity.this);
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    Log.i("msp", result.toString());

                                                    // The result map goes through mHandler so the
                                                    // dialogs it triggers are shown on the main thread.
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    mHandler.sendMessage(msg);
                                                }
                                            };

                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                        }
                                    }
                                }
                            });

                } else {
                    Utils.showAlert(this, "手机未安装支付宝，该方式仅支持支付宝APP，请下载支付宝APP进行支付");
                }
                break;

            case 1://微信支付

                // Null when the WeChat package is not installed, which selects the download prompt
                // below.
                final Intent wxIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (wxIntent != null) {

                    oMap.put("appid", "YOUR_WX_APP_ID");
                    oMap.put("mch_id", "YOUR_WX_MCH_ID");
                    // A fresh random nonce per request.
                    oMap.put("nonce_str", Utils.getRandomStr());
                    oMap.put("body", "我的家-生活缴费");
                    oMap.put("out_trade_no", getOrderId());
                    oMap.put("fee_type", "CNY");

                    Log.e("总金额===》", "" + Math.round(Double.parseDouble(amount) * 100));

                    // Converts yuan to fen: "12.34" times 100 is 1233.9999…, and Math.round gives
                    // 1234, where a plain cast would lose one fen. A non-numeric amount throws
                    // NumberFormatException here.
                    oMap.put("total_fee", String.valueOf(Math.round(Double.parseDouble(amount) * 100)));
                    oMap.put("spbill_create_ip", Utils.getLocalIpAddress(this));
                    oMap.put("notify_url", "http://203.0.113.10:9906/MerchantQuickPayment/WXResult.aspx");
                    oMap.put("trade_type", "APP");

                    Log.e("微信支付签名===》", Utils.wxSign(oMap, Key));

                    // The signature is computed over the keys put so far, before "sign" itself is
                    // added.
                    oMap.put("sign", Utils.wxSign(oMap, Key));

                    // postWxOrder runs only when the conversion returns non-null.
                    String xmlInfo = Utils.callMapToXML(oMap);

                    if (xmlInfo != null) {
                        postWxOrder(xmlInfo);
                    }

                } else {

                    // Offers the download page instead of paying; cancelling just closes the
                    // dialog.
                    new AlertDialog.Builder(this)
                            .setMessage("您的手机并未安装微信APP，是否下载？")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent wxIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm"));
                                    startActivity(wxIntent);
                                }
                            })
                            .show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Message codes that mHandler switches on; the Alipay thread sends SDK_PAY_FLAG with the SDK's
     * result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // Only a successful payment closes the activity, and only after the user
                        // confirms the dialog.
                        new AlertDialog.Builder(PayMethodActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage("支付成功！")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();

                    } else {
                        // Any other status keeps the screen open and shows the SDK's memo.
                        Utils.showAlert(PayMethodActivity.this, "支付失败: " + payResult.getMemo());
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
                        Utils.showAlert(PayMethodActivity.this, "授权成功: " + authResult.getMemo());
                    } else {
                        // 其他状态值则为授权失败
                        Utils.showAlert(PayMethodActivity.this, "授权失败: " + authResult.getMemo());

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void postWxOrder(String xmlInfo) {

        // Starts empty so the request still has a body if encoding fails; every Java platform must
        // support UTF-8.
        byte[] xmlbyte = new byte[0];
        try {
            xmlbyte = xmlInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A local dialog, separate from the field used on the Alipay path.
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(mContext, "提交中...");

        // Sends xmlbyte as the request body with a 30-second timeout and decodes the reply as
        // UTF-8.
        Ion.with(mContext)
                .load(wxOrderUrl)
                .setTimeout(1000 * 30)
                .setByteArrayBody(xmlbyte)
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (result != null) {
                            Log.e("微信统一下单结果(XML)===》", result);
                            // The reply is parsed here only for the log and parsed again below for
                            // use.
                            Log.e("微信统一下单结果(解析后)===》", new Gson().toJson(parseXml(result)));
                        }

                        loadingDialog.dismiss();

                        // A transport error and an empty reply each show a different toast.
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.showToast(PayMethodActivity.this, getResources().getString(R.string.failed_to_get_the_data));
                        } else {
                            if (result == null) {
                                ToastUtil.showToast(PayMethodActivity.this, getResources().getString(R.string.temporarily_no_data));

                            } else {

                                WxOrderInfo info = parseXml(result);
                                IWXAPI api = WXAPIFactory.createWXAPI(PayMethodActivity.this, null);
                                // Registers the app id returned by the server, not the one put
                                // into oMap.
                                api.registerApp(info.appid);
                                PayReq payReq = new PayReq();

                                String returnCode = info.return_code;
                                String resultCode = info.result_code;

                                // Both return_code and result_code must equal "SUCCESS"; otherwise
                                // nothing is sent and no message is shown.
                                if (returnCode != null && returnCode.equals("SUCCESS")) {
                                    if (resultCode != null && resultCode.equals("SUCCESS")) {

                                        payReq.appId = info.appid;
                                        payReq.partnerId = info.mch_id;
                                        payReq.prepayId = info.prepay_id;
                                        // Fixed value that also goes into signParams under
                                        // "package".
                                        payReq.packageValue = "Sign=WXPay";
                                        payReq.nonceStr = Utils.getRandomStr();
                                        // Seconds, not milliseconds: 1700000000123 ms becomes
                                        // "1700000000".
                                        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

                                        // A second signature over the lowercase client-side keys
                                        // with a new nonce, separate from the unified-order
                                        // signature.
                                        Map<String, String> signParams = new HashMap<>();
                                        signParams.put("appid", payReq.appId);
                                        signParams.put("partnerid", payReq.partnerId);
                                        signParams.put("prepayid", payReq.prepayId);
                                        signParams.put("package", "Sign=WXPay");
                                        signParams.put("noncestr", payReq.nonceStr);
                                        signParams.put("timestamp", payReq.timeStamp);

                                        payReq.sign = Utils.wxSign(signParams, Key);

                                        // Hands the request to the WeChat client; its result is
                                        // not handled in this class.
                                        api.sendReq(payReq);
                                    }
                                }
                            }
                        }
                    }

                });
    }

    /**
     * 解析xml
     *
     * @param xml 微信统一下单返回的xml
     * @return 解析出的订单信息，没有xml根标签时为null
     */
    private WxOrderInfo parseXml(String xml) {
        // Stays null until the root start tag named "xml" creates the object.
        WxOrderInfo info = null;

        XmlPullParser pull = Xml.newPullParser(); //获取pull解析器
        // The input is declared as UTF-8 to the parser, matching the charset used when the reply
        // was read.
        InputStream is = new ByteArrayInputStream(xml.getBytes()); //pull解析器的xml输入流
        try {
            pull.setInput(is, "UTF-8");//设置输入流和编码格式

            int eventType = pull.getEventType(); //获取事件类型

            // Runs until the end of the document; each pass handles one event and then advances
            // with the pull.next() at the bottom.
            while (eventType != XmlPullParser.END_DOCUMENT) {//只要不是文档的结尾就一直解析
                switch (eventType) {
                    case XmlPullParser.START_TAG: //开始标签

                        // Each field tag advances one event to its text and stores it, then the
                        // loop's next() moves on to the closing tag. E.g.
                        // <prepay_id>wx1</prepay_id> gives START_TAG, then TEXT "wx1", then
                        // END_TAG. next() reports CDATA content as TEXT, so wrapped values are
                        // read the same way.
                        if (pull.getName().equals("xml")) {
                            info = new WxOrderInfo();
                        } else if (pull.getName().equals("return_code")) {
                            eventType = pull.next();//获取下一个事件
                            info.return_code = pull.getText();
                        } else if (pull.getName().equals("return_msg")) {
                            eventType = pull.next();//获取下一个事件
                            info.return_msg = pull.getText();
                        } else if (pull.getName().equals("appid")) {
                            eventType = pull.next();//获取下一个事件
                            info.appid = pull.getText();
                        } else if (pull.getName().equals("mch_id")) {
                            eventType = pull.next();//获取下一个事件
                            info.mch_id = pull.getText();
                        } else if (pull.getName().equals("device_info")) {
                            eventType = pull.next();//获取下一个事件
                            info.device_info = pull.getText();
                        } else if (pull.getName().equals("noncestr")) {
                            // Only a tag named exactly "noncestr" fills nonce_str; a tag with any
                            // other spelling is skipped.
                            eventType = pull.next();//获取下一个事件
                            info.nonce_str = pull.getText();
                        } else if (pull.getName().equals("sign")) {
                            eventType = pull.next();//获取下一个事件
                            info.sign = pull.getText();
                        } else if (pull.getName().equals("result_code")) {
                            eventType = pull.next();//获取下一个事件
                            info.result_code = pull.getText();
                        } else if (pull.getName().equals("trade_type")) {
                            eventType = pull.next();//获取下一个事件
                            info.trade_type = pull.getText();
                        } else if (pull.getName().equals("prepay_id")) {
                            eventType = pull.next();//获取下一个事件
                            info.prepay_id = pull.getText();
                        }
                        // Tags not listed above are skipped without reading their content.
                        break;

                    case XmlPullParser.END_TAG: //标签结束
                        // Closing root tag: logs the end of parsing and advances one extra event
                        // before the loop's own next().
                        if (pull.getName().equals("xml")) {
                            Log.i("tag", "XML 解析完毕");
                            eventType = pull.next();//获取下一个事件
                        }

                        break;
                }

                eventType = pull.next();//获取下一个事件
            }

        } catch (Exception e) {
            // Any parse error is logged, and the object filled so far, or null, is returned.
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Renders pList rows; reads the outer selectedPosition, so notifyDataSetChanged redraws the
     * check marks after a tap.
     */
    private class PayMethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pList.size();
        }

        @Override
        public Object getItem(int position) {
            return pList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if (view == null) {
                view = LayoutInflater.from(PayMethodActivity.this).inflate(R.layout.item_pay, viewGroup, false);
                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.name = (TextView) view.findViewById(R.id.tv_name);
                holder.choose = (ImageView) view.findViewById(R.id.iv_choose);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PayInfoBean payInfoBean = pList.get(i);

            // A name matching neither branch leaves the icon and text from the recycled view
            // unchanged.
            if (payInfoBean.getPayName().equals("微信支付")) {
                holder.image.setImageResource(R.mipmap.ic_wxpay);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.name.setText("微信支付");

            } else if (payInfoBean.getPayName().equals("支付宝支付")) {
                holder.image.setImageResource(R.mipmap.ic_alipay);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.name.setText("支付宝支付");
            }

            // Exactly one row shows the checked icon, the one at selectedPosition.
            if (i == selectedPosition) {
                holder.choose.setImageResource(R.drawable.ic_circle_checked);
            } else {
                holder.choose.setImageResource(R.drawable.ic_circle_unchecked);
            }

            return view;
        }

        class ViewHolder {
            ImageView image;
            TextView name;
            ImageView choose;
        }
    }


}
