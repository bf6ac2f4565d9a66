/*
 * A WebView that adds two public fields, an Activity and a list of booleans, and passes each of
 * its three constructors straight to WebView.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class MEWebView extends WebView {
    public Activity activity;

    public List<Boolean> historyStatus = new ArrayList<Boolean>();

    public MEWebView(Context context) {
        super(context);
    }

    public MEWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MEWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
