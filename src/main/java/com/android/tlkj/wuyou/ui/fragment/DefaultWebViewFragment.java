/*
 * Loads a page into a WebView inside a pull-to-refresh layout. onViewCreated reads the arguments,
 * turns on JavaScript and DOM storage, sets the link handling and the refresh behaviour, then
 * loads the url. A pull calls reload, and onPageFinished stops the spinner it started. onBackClick
 * is the DefaultWebViewActivity back hook, and onDestroyView destroys the WebView. Subclasses add
 * their settings after super.onViewCreated through the protected mWebView.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;

/**
 * A server page in a WebView: arguments "url" (the page) and "isRf" (pulling down reloads it;
 * default true). Links stay in the view, except other schemes (tel:, app links) which go to the
 * app that handles them. Back goes back in the page history, then closes the screen.
 */
public class DefaultWebViewFragment extends Fragment implements DefaultWebViewActivity.OnBackClickListener {

    protected WebView mWebView;
    private SwipeRefreshLayout mSwipe;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, so the defaults apply: refresh on and
        // nothing loaded.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mWebView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself; every other scheme is
                // handed to the system below, and returning true stops the view from trying it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    // For example, a tel: link opens the dialler; a scheme no installed app
                    // handles raises ActivityNotFoundException, which becomes a toast instead of a
                    // crash.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "未找到可打开此链接的应用", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spinner a pull started, once the reloaded page is done.
                mSwipe.setRefreshing(false);
            }
        });
        // "isRf" defaults to true; false turns the pull gesture off, as MapWebViewActivity does
        // for its map.
        mSwipe.setEnabled(args.getBoolean("isRf", true));
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        String url = args.getString("url");
        // With no url the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackClick() {
        // Steps back through the pages followed inside the view; only on the first page does back
        // close the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView before the view hierarchy goes; mWebView must not be used after
        // this.
        mWebView.destroy();
        super.onDestroyView();
    }
}
