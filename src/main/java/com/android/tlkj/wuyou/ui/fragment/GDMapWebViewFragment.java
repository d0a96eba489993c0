/*
 * Runs the parent's setup first, so mWebView exists, then turns on geolocation and answers every
 * location prompt from the page with a grant. getWebView hands the same view to callers.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A map page (AMap web): as DefaultWebViewFragment, with the page allowed to ask for the device's
 * location.
 */
public class GDMapWebViewFragment extends DefaultWebViewFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows the origin without retaining the choice, so the prompt is answered again
                // on each later request.
                callback.invoke(origin, true, false);
            }
        });
    }

    public WebView getWebView() {
        return mWebView;
    }
}
