/*
 * Shows the user guide: reads the raw HTML resource as UTF-8 and loads it as text into the
 * screen's web view.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class UserManualActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
        WebView guide = (WebView) findViewById(R.id.user_guide);
        try {
            InputStream in = getResources().openRawResource(R.raw.user_guide);
            String doc = IOUtils.toString(in, "UTF-8");
            in.close();
            // With the asset folder as base URL, relative links and images in the guide resolve to
            // the app's assets.
            guide.loadDataWithBaseURL("file:///android_asset/", doc, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
