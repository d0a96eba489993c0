/*
 * Holds server base addresses and endpoint paths as string constants, plus a helper that opens an
 * activity with a "title" extra and an optional "url" extra. Several relative paths in the nested
 * api class end in "ukey=", leaving the key value to be appended after them.
 */
package com.android.tlkj.wuyou.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.tlkj.wuyou.data.model.PaymentTab;

public class AppUtils {
    public static final String SERVER_UPDATE = "http://service.example:8088/api/get_checkversion.ashx?type=1";
    public static final String SERVER_URL = "http://service.example:8088/";
    public static final String SERVER_URL2 = "http://203.0.113.2:8193/";
    public static final String OUT_SERVER_URL = "http://203.0.113.1:8083/";

    public static void intentTo(Context context, Class<?> cls, String title) {
        // Delegates with a null url, so the started activity gets no "url" extra.
        intentTo(context, cls, title, null);
    }

    public static void intentTo(Context context, Class<?> cls, String title, String url) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("title", title);
        // TextUtils.isEmpty treats null and "" alike, so both leave the "url" key out of the
        // intent entirely.
        if(!TextUtils.isEmpty(url)){
            intent.putExtra("url", url);
        }
        context.startActivity(intent);
    }

    /**
     * Hands a PaymentTab to the implementer through setCoinsMonth.
     */
    public interface PaymentCallback{
        public void setCoinsMonth(PaymentTab paymentTab);
    }
    /**
     * Non-static inner class, but its compile-time constants are still read as AppUtils.api.name
     * without any instance.
     */
    public class api{
        public static final String get_owner_fee_list = "api/get_ownerFeeList.ashx?ukey=";
        public static final String bind_nlyx = "Api/Extention/bind-nlyx.aspx?ukey=";
        public static final String CmbPayAliPay = "api/cmbpay/CmbPayAliPay.ashx?ukey=";


        /**
         * Begins with a slash, unlike the relative paths above.
         */
        public static final String rchart_find = "/dto/hk/rchart/find";
        /**
         * These entries are complete addresses on the same host and port as OUT_SERVER_URL rather
         * than paths to join to a base.
         */
        public static final String querymem = "http://203.0.113.1:8083/service/questionnaire/querymem";
        public static final String addfamily = "http://203.0.113.1:8083/service/questionnaire/addfamily";
        public static final String queryhytjxx = "http://203.0.113.1:8083/service/questionnaire/queryhytjxx";

        public static final String tjxx_querylist = "http://203.0.113.1:8083/service/tjxx/querylist";
        public static final String tjxx_querydetail = "http://203.0.113.1:8083/service/tjxx/querydetail";


    }
}
