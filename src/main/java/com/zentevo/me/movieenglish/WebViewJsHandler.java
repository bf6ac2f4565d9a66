/*
 * Methods callable from page script once an instance is registered on a WebView, as in the detail
 * and list screens. Navigation methods start activities from the given Activity and parse
 * "::"-separated argument strings built by the pages. Favorites methods use favorDatabaseHelper
 * and saveNewWord uses wordDatabaseHelper. Either helper may be null depending on the caller, so a
 * page should only call methods whose helper was supplied.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

public class WebViewJsHandler {

	private Activity activity;
	private WordDatabaseHelper wordDatabaseHelper;
	private FavorMoviesDatabaseHelper favorDatabaseHelper;

	public WebViewJsHandler(Activity activity, WordDatabaseHelper wordDatabaseHelper, FavorMoviesDatabaseHelper favorDatabaseHelper) {
		this.activity = activity;
		this.wordDatabaseHelper = wordDatabaseHelper;
        this.favorDatabaseHelper = favorDatabaseHelper;
	}

	@JavascriptInterface
	public void show(String s) {
        System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxx" + s);
	}

    @JavascriptInterface
    public void addToFavor(String mid){
        this.favorDatabaseHelper.addItem(mid);
    }

    @JavascriptInterface
    public void removeFromFavor(String mid){
        this.favorDatabaseHelper.deleteItem(mid);
    }

    @JavascriptInterface
    public String getFavorList(){
        // Returns every favorite id joined with commas, for the page to split.
        return Utils.join(this.favorDatabaseHelper.getAllItems(), ",");
    }

	@JavascriptInterface
	public void goToTVDetail(String tid){
		Intent i = new Intent(activity, TVDetailActivity.class);
		i.putExtra("tid", tid);
		activity.startActivity(i);
	}

	@JavascriptInterface
	public void goToMVDetail(String mid){
		Intent i = new Intent(activity, MVDetailActivity.class);
		// The movie id goes under the "tid" key, the same key the TV detail screen reads.
		i.putExtra("tid", mid);
		activity.startActivity(i);
	}

	@JavascriptInterface
	public void slPreview(String data){
		Intent i = new Intent(activity, SLItemActivity.class);
		// Expects "tid::vid"; t[0] and t[1] become the extras.
		String[] t = data.split("::");
		i.putExtra("tid", t[0]);
		i.putExtra("vid", t[1]);
		activity.startActivity(i);        
	}

	@JavascriptInterface
	public void learningWhileWatch(String data){
		Intent i = new Intent(activity, LearningWatchActivity.class);
		String[] t = data.split("::");
		i.putExtra("tid", t[0]);

        List<String> vids = new ArrayList<String>();
		// Blank ids are dropped, and the index in t[2] counts positions in this filtered list.
		// Example: "t1::v1,,v2::1" gives vids [v1, v2] and index 1, so playVid is v2.
		for ( String vid : t[1].split(",") ) {
            if (vid.trim().isEmpty()) continue;
			vids.add(vid);
		}
		i.putExtra("vids", vids.toArray(new String[0]));
		int startIndex = Integer.parseInt(t[2]);
		i.putExtra("play_index", startIndex);
        i.putExtra("gdt_activity_delegate_name", "appWall");
        i.putExtra("appid", "YOUR_GDT_APP_ID");
        // The ad position id depends on whether the playlist holds one video or more than one.
        if ( vids.size() > 1 )
            i.putExtra("posid", "YOUR_LEARN_MULTI_POS_ID");
        else
            i.putExtra("posid", "YOUR_LEARN_SINGLE_POS_ID");
        i.putExtra("scr_ori", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The chosen vid is also kept in a static application field before the player activity
        // starts.
        MyApplication.playVid = vids.get(startIndex);
		activity.startActivity(i);
	}

	@JavascriptInterface
	public void watching(String data){
        Intent i = new Intent(activity, PlayerActivity.class);
		String[] t = data.split("::");
		i.putExtra("tid", t[0]);

        List<String> vids = new ArrayList<String>();
		for ( String vid : t[1].split(",") ) {
            if (vid.trim().isEmpty()) continue;
			vids.add(vid);
		}
		i.putExtra("vids", vids.toArray(new String[0]));
		int startIndex = Integer.parseInt(t[2]);
		i.putExtra("play_index", startIndex);
        i.putExtra("gdt_activity_delegate_name", "appWall");
        i.putExtra("appid", "YOUR_GDT_APP_ID");
        if ( vids.size() > 1 )
            i.putExtra("posid", "YOUR_WATCH_MULTI_POS_ID");
        else
            i.putExtra("posid", "YOUR_WATCH_SINGLE_POS_ID");
        i.putExtra("scr_ori", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        MyApplication.playVid = vids.get(startIndex);
		activity.startActivity(i);
	}

	@JavascriptInterface
	public void saveNewWord(String word) {
		final MyApplication application = (MyApplication) activity.getApplication();
		WordItem item = wordDatabaseHelper.getWordItem(word);
		// Only words not already stored are saved. The saved item is the application's current
		// word item, not one built from the word argument.
		if ( item == null ) {
			Thread t = new Thread() {
				public void run() {					
					WordItem wordItem = application.getWordItem();
					// Pronunciation audio is downloaded only when an American pronunciation URL is
					// present, and both downloads run on this background thread.
					if ( wordItem.getAmericaPronounceUrl() != null ) {
						wordItem.setAmericaPronounce(Utils.fetch(wordItem.getAmericaPronounceUrl()));
						wordItem.setEnglandPronounce(Utils.fetch(wordItem.getEnglandPronounceUrl()));
					}
					wordDatabaseHelper.addWord(wordItem);
				}
			};
			t.start();
		}
	}
}
