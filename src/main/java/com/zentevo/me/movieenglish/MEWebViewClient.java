package com.zentevo.me.movieenglish;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the site's links inside the web view that shows them.
 */
public class MEWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
