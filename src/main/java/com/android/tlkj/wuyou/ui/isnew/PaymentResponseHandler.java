/*
 * Turns a text HTTP reply into opening a web page named by the server. The body must be JSON with
 * code "1" and a non-empty message and url. Only then does it start DefaultWebViewActivity on that
 * url, titled with the app name, from the held Payment4Activity.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class PaymentResponseHandler extends TextHttpResponseHandler {
    final Payment4Activity activity;
    PaymentResponseHandler(Payment4Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        TextUtils.isEmpty(responseString);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Empty bodies, codes other than "1" and JSON parse failures all end without any visible
        // action.
        if (TextUtils.isEmpty(responseString))
            return;
        try {
            Log.e("Payment3", "standbyInterface--onSuccess" + responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            String code=jsonObject.optString("code");
            if (TextUtils.isEmpty(code)||!code.equals("1"))
                return;
            String roomNum = jsonObject.optString("message");
            String url=jsonObject.optString("url");
            if (!TextUtils.isEmpty(roomNum)&& !TextUtils.isEmpty(url)) {
                activity.startActivity(new Intent(activity, DefaultWebViewActivity.class).putExtra("url", url).putExtra("title", activity.getString(R.string.app_name)));
            }
        } catch (Exception e) {
        }
    }
}
