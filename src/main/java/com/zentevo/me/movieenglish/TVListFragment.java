/*
 * Fragment that inflates the list layout once, keeps it in rootView across onCreateView calls, and
 * loads the remote list page into an MEWebView. The page's script can call a WebViewJsHandler
 * named "handler" that has a favorites helper, so it can use both navigation and favorites.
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

public class TVListFragment extends Fragment {

    private Activity activity;
    private View rootView;

    private int appVersion = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView reuses the same view and does not reload the page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tv_list, null);
            try {
                appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            MEWebView view = (MEWebView) rootView.findViewById(R.id.tv_list);
            view.getSettings().setJavaScriptEnabled(true);
            view.addJavascriptInterface(new WebViewJsHandler(activity, null, new FavorMoviesDatabaseHelper(activity)), "handler");
            view.setWebViewClient(new MEWebViewClient());
            view.activity = activity;
            view.setWebChromeClient(new WebChromeClient());
            // The current time in the query makes each request URL different; the version is 0 if
            // the lookup failed.
            view.loadUrl("http://www.movie-site.example/movie/teleplayList.php?t=" + System.currentTimeMillis() + "&app_version=" + appVersion);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before onCreateView runs, which depends on it for the package lookup and the
        // handler.
        this.activity = activity;
        super.onAttach(activity);
    }
}
