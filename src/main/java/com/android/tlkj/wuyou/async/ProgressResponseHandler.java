/*
 * Runs a loopj text request behind a progress dialog. onStart creates and shows the dialog, and
 * onFailure and onSuccess cancel it before doing anything else, so both rely on onStart having set
 * the field. A success with a non-empty body is logged and passed to onResponseString. A failure
 * shows a short toast and is logged, with no subclass hook.
 */
package com.android.tlkj.wuyou.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class ProgressResponseHandler extends TextHttpResponseHandler {

    private ProgressDialog dialog;
    private Context mContext;
    private static final String TAG = "ProgressResponseHandler";

    private String mes;

    public abstract void onResponseString(String responseString);


    public ProgressResponseHandler(Context context) {
        // A null message makes onStart use its built-in default text.
        this(context, null);
    }


    public ProgressResponseHandler(Context context, String mes) {
        mContext = context;
        this.mes = mes;
    }


    @Override
    public void onStart() {
        dialog = new ProgressDialog(mContext);
        if (!TextUtils.isEmpty(mes)) {
            dialog.setMessage(mes);
        } else {
            dialog.setMessage("正在请求...");
        }

        dialog.show();
    }

    @Override
    public void onFailure(int code, Header[] headers, String responseString, Throwable throwable) {
        dialog.cancel();
        // The toast is skipped when no context was given, but the dialog was already built from
        // that context in onStart.
        if (mContext != null) {
            Toast.makeText(mContext, "请检查网络连接...", Toast.LENGTH_SHORT).show();
        }
        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        Log.d(TAG, "onFailure  responseString=" + responseString);

    }

    @Override
    public void onSuccess(int code, Header[] headers, String responseString) {
        dialog.cancel();

        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        Log.d(TAG, "onSuccess  responseString=" + responseString);

        onResponseString(responseString);
    }

}
