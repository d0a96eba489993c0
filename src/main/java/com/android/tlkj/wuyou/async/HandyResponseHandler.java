/*
 * Maps loopj's text callbacks onto subclass hooks. A success with a non-empty body is logged and
 * passed to onResponseString. A failure first goes to the optional onResponseFailure hook,
 * whatever its body, and is then logged only when a body exists.
 */
package com.android.tlkj.wuyou.async;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class HandyResponseHandler extends TextHttpResponseHandler {

    private static final String TAG = "HandyResponseHandler";

    public abstract void onResponseString(String responseString);

    @Override
    public void onFailure(int code, Header[] headers, String responseString, Throwable throwable) {
        onResponseFailure(responseString);
        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        Log.d(TAG, "onFailure  responseString=" + responseString);
    }

    @Override
    public void onSuccess(int code, Header[] headers, String responseString) {

        // A null or empty success body ends here, so onResponseString never receives an empty
        // string.
        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        Log.d(TAG, "onSuccess  responseString=" + responseString);

        onResponseString(responseString);
    }

    public void onResponseFailure(String responseString) {

    }
}
