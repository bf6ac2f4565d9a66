/*
 * Shows the favourites page in a web view with JavaScript on, exposing a WebViewJsHandler backed
 * by FavorMoviesDatabaseHelper so the page's script can call back into the app. The page URL
 * carries the app's version code and the current time.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;

/**
 * The favourites page, which reads the saved ids through handler.getFavorList().
 */
public class FavorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the package lookup fails, version 0 is sent in the URL.
        int appVersion = 0;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.tv_list);
        MEWebView webView = (MEWebView) findViewById(R.id.tv_list);
        // The page's calls to handler only work with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebViewJsHandler(this, null, new FavorMoviesDatabaseHelper(this)), "handler");
        webView.setWebViewClient(new MEWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.activity = this;
        // The millisecond timestamp makes the URL differ on every load.
        webView.loadUrl("http://www.filmlearn.example/movie/favorList.php?t=" + System.currentTimeMillis() + "&app_version=" + appVersion);
    }
}
