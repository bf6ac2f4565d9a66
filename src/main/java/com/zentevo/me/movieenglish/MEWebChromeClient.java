/*
 * Extends WebChromeClient without overriding anything, so it keeps the default behavior.
 */
package com.zentevo.me.movieenglish;

import android.webkit.WebChromeClient;

public class MEWebChromeClient extends WebChromeClient {

}
