/*
 * Handles a text HTTP response and opens the URL it carries in the web view screen, titled with
 * the app name. Only code "1" with both message and url non-empty leads to a screen being opened.
 * Failures, other codes and parse errors end without any visible result.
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

class StandbyUrlHandler extends TextHttpResponseHandler {

    /**
     * Used both as the Context for the Intent and as the object that starts the web screen.
     */
    final Payment5Activity activity;

    StandbyUrlHandler(Payment5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        try {
            Log.e("Payment3", "standbyInterface--onSuccess" +
                    responseString);
            JSONObject response = new JSONObject(responseString);
            String code = response.optString("code");
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (code.equals("1")) {
                String message = response.optString("message");
                String url = response.optString("url");
                // message is checked but not used; both fields must be non-empty before anything
                // opens.
                if (TextUtils.isEmpty(message) || TextUtils.isEmpty(url)) {
                    return;
                }
                activity.startActivity(new Intent(activity, DefaultWebViewActivity.class)
                        .putExtra("url", url).putExtra("title", activity.getString(R.string.app_name)));
            }
        } catch (Exception e) {
        }
    }
}
