/*
 * Fragment that shows the movie list as a web page. On its first view creation it reads the app's
 * version code, sets up a JavaScript-enabled web view whose page can call a handler object named
 * "handler", and loads the list URL with the version and the current time.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class MVListFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private int appVersion = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused on later calls, so the page is not reloaded when
        // the fragment's view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mv_list, null);
            try {
                appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            MEWebView webView = (MEWebView) rootView.findViewById(R.id.mv_list);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebViewJsHandler(activity, null, new FavorMoviesDatabaseHelper(activity)), "handler");
            webView.setWebViewClient(new MEWebViewClient());
            webView.activity = activity;
            webView.setWebChromeClient(new WebChromeClient());
            // The current-time parameter makes each load URL distinct.
            webView.loadUrl("http://www.filmlearn.example/movie/movieList.php?t=" + System.currentTimeMillis() + "&app_version=" + appVersion);
        }
        return rootView;
    }

    /**
     * Saves the activity that onCreateView later uses for the version lookup, the handler and the
     * web view, since attaching happens before the view is created.
     */
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }


}
