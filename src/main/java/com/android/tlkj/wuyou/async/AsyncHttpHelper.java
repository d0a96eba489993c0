package com.android.tlkj.wuyou.async;

import android.content.Context;
import android.text.TextUtils;

import com.android.tlkj.wuyou.BuildConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared loopj client for the app's own backend. Relative paths are joined to
 * BuildConfig.BASE_URL; the device's HTTP proxy, when one is set, is handed to the client.
 */
public class AsyncHttpHelper {

    private static final AsyncHttpClient client = newClient();

    public static AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
        return client;
    }

    public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
        client.get(getAbsoluteUrl(path), params, handler);
    }

    public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
        client.post(getAbsoluteUrl(path), params, handler);
    }

    public static void post(Context context, String path, RequestParams params, ResponseHandlerInterface handler) {
        client.post(context, getAbsoluteUrl(path), params, handler);
    }

    /**
     * isAbsoluteUrl true: url is used as it is (another host), e.g. with a JSON body.
     */
    public static void post(String url, RequestParams params, ResponseHandlerInterface handler, boolean isAbsoluteUrl) {
        client.post(isAbsoluteUrl ? url : getAbsoluteUrl(url), params, handler);
    }

    private static String getAbsoluteUrl(String path) {
        return BuildConfig.BASE_URL + path;
    }
}
