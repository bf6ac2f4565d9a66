package com.zentevo.me.movieenglish;

import android.app.Application;

/**
 * Holds the video being played and the word last looked up, which the word page's save button stores.
 */
public class MyApplication extends Application {

    public static String playVid;

    private WordItem wordItem;

    public WordItem getWordItem() {
        return wordItem;
    }

    public void setWordItem(WordItem wordItem) {
        this.wordItem = wordItem;
    }
}
