package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.apache.commons.io.IOUtils;

public class UserManualActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
        WebView guide = (WebView) findViewById(R.id.user_guide);
        try {
            String doc = IOUtils.toString(getResources().openRawResource(R.raw.user_guide), "UTF-8");
            guide.loadDataWithBaseURL("file:///android_asset/", doc, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
