/*
 * Main screen: a web view loads the TV list page, with a JavaScript handler exposed to that page.
 * The menu opens the new-words groups, the favorites, or a search dialog whose listener reloads
 * the same list page with a query. On the first start a user guide, read from a raw HTML resource,
 * is shown once in a dialog. The analytics agent is notified on each resume and pause.
 */
package com.zentevo.me.movieenglish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class MainActivity extends ActionBarActivity {

    private MEWebView webView;
    private int appVersion = 0;
    /**
     * Holds the inflated search layout so SearchListener can read its query field. It is replaced
     * each time the search dialog opens.
     */
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the lookup fails, appVersion stays 0 and that 0 is sent in the request URLs.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_me);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        webView = (MEWebView) findViewById(R.id.main_list);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposed as "handler", the same name the detail page's button calls through
        // handler.learningWhileWatch.
        webView.addJavascriptInterface(new WebViewJsHandler(this, null, new FavorMoviesDatabaseHelper(this)), "handler");
        webView.setWebViewClient(new MEWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.activity = this;
        // The current-time parameter makes each launch's URL distinct.
        webView.loadUrl("http://www.filmlearn.example/movie/tvList.php?t=" + System.currentTimeMillis() + "&app_version=" + appVersion);
        Utils.loadAdwoAD(this, (RelativeLayout) findViewById(R.id.container));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for handled items. The search branch instead returns the superclass result
        // after showing its dialog.
        if (id == R.id.new_words_note) {
            startActivity(new Intent(this, NewWordsGroupActivity.class));
        } else if (id == R.id.movie_search) {
            dialogView = getLayoutInflater().inflate(R.layout.search_input, null);
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).setTitle("请输入").setIcon(R.drawable.search)
                    .setView(dialogView).setPositiveButton("确定", new SearchListener()).setNegativeButton("取消", null).show();
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.movie_favor) {
            startActivity(new Intent(this, FavorActivity.class));
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    class SearchListener implements DialogInterface.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EditText input = (EditText) dialogView.findViewById(R.id.query_input);
            String query = input.getText().toString();
            // Blank or whitespace-only queries do nothing. Otherwise the trimmed query is
            // URL-encoded as UTF-8 and the list page is reloaded without the time parameter. If
            // encoding fails, the method returns and the current page stays.
            if (!query.trim().isEmpty())
                try {
                    webView.loadUrl("http://www.filmlearn.example/movie/tvList.php?app_version=" + appVersion
                            + "&q=" + URLEncoder.encode(query.trim(), "UTF-8"));
                } catch (Exception e) {
                    return;
                }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences preferences = getSharedPreferences("movieenglish", Context.MODE_PRIVATE);
        // first_start defaults to true, so the guide shows when the key is absent. It is checked
        // on every start but shows only once, because the flag is committed as false right after
        // the dialog opens.
        if (preferences.getBoolean("first_start", true)) {
            View view = getLayoutInflater().inflate(R.layout.activity_user_manual, null);
            try {
                WebView guide = (WebView) view.findViewById(R.id.user_guide);
                InputStream in = this.getResources().openRawResource(R.raw.user_guide);
                String doc = IOUtils.toString(in, "UTF-8");
                in.close();
                // The asset base URL lets relative references in the guide resolve against the
                // app's assets folder.
                guide.loadDataWithBaseURL("file:///android_asset/", doc, "text/html", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).setTitle("用户指南").setIcon(R.drawable.user_guide)
                    .setView(view).setPositiveButton("确定", null).show();
            preferences.edit().putBoolean("first_start", false).commit();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
