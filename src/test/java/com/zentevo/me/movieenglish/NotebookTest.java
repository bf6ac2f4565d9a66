/*
 * Checks favourites and the new-words notebook against the words WordDatabaseHelper stores.
 * saveWeekly stores words with controlled save times, notebook() opens the group list from the
 * main menu and newestGroup() opens its first group. Screens.started builds each activity the
 * previous one launched, and the main looper is idled or advanced so posted work has run before
 * each assertion.
 */
package com.zentevo.me.movieenglish;

import static com.zentevo.me.movieenglish.Screens.handler;
import static com.zentevo.me.movieenglish.Screens.loadedData;
import static com.zentevo.me.movieenglish.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(AppTestRunner.class)
public class NotebookTest {

    /**
     * Advances the main looper's clock by the given time and runs each task due within it, so
     * delayed posts fire without real waiting.
     */
    private static void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Saves each group of words a week after the one before, the last group today at noon. */
    private static void saveWeekly(Activity activity, String[]... weeks) {
        WordDatabaseHelper words = new WordDatabaseHelper(activity);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Only the hour is set, so the base time is today at 12 with the current minutes and
        // seconds.
        long now = noon.getTimeInMillis();
        for (int i = 0; i < weeks.length; i++) {
            for (int j = 0; j < weeks[i].length; j++) {
                WordItem item = new WordItem(weeks[i][j]);
                item.setAmSymbol("us-" + item.getWord());
                item.setEgSymbol("uk-" + item.getWord());
                item.setDetail("释义 " + item.getWord());
                item.setAmericaPronounce(new byte[]{1});
                item.setEnglandPronounce(new byte[]{2});
                words.addWord(item);
                // Overwrites the save time: group i moves back (groups − 1 − i) weeks and word j
                // moves back (size − j) seconds. With groups of 2, 1 and 3 words, light lands at
                // now − 14 days − 2 s, night at now − 14 days − 1 s, storm at now − 7 days − 1 s
                // and boat at now − 1 s.
                words.getWritableDatabase().execSQL("UPDATE com_me_new_words SET save_time = ? WHERE word = ?",
                        new Object[]{now - (weeks.length - 1 - i) * 7L * 86400000 - (weeks[i].length - j) * 1000L, item.getWord()});
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so every
            // title is read from its own view.
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.item_title));
        }
        return titles;
    }

    private static NewWordsGroupActivity notebook(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.new_words_note);
        // Builds the notebook from the intent the menu click started, then runs the main looper's
        // pending work before the rows are read.
        NewWordsGroupActivity notebook = started(main, NewWordsGroupActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return notebook;
    }

    @Test
    public void favouritesAreKeptOnceOldestFirstAndShownOnTheirPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewJsHandler handler = handler(main, R.id.main_list);
        handler.addToFavor("201");
        // Gives the first save's background threads 5 ms of real time and runs what they posted
        // before the next calls.
        Screens.settle(5);
        handler.addToFavor("101");
        handler.addToFavor("201");
        // Adding 201 a second time keeps one copy in its first place, so the list reads in the
        // order first added.
        assertEquals("201,101", handler.getFavorList());
        handler.removeFromFavor("201");
        assertEquals("101", handler.getFavorList());

        shadowOf(main).clickMenuItem(R.id.movie_favor);
        FavorActivity favor = started(main, FavorActivity.class);
        String url = shadowOf((WebView) favor.findViewById(R.id.tv_list)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://www\\.filmlearn\\.example/movie/favorList\\.php\\?t=\\d+&app_version=12"));
        assertEquals("101", handler(favor, R.id.tv_list).getFavorList());
    }

    @Test
    public void notebookGroupsNewestFirstByDayOrWeekAndEndsWithTheManual() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveWeekly(main, new String[]{"light", "night"}, new String[]{"storm"}, new String[]{"river", "sea", "boat"});
        NewWordsGroupActivity notebook = notebook(main);
        ListView list = (ListView) notebook.findViewById(R.id.group_item_list);
        // Three saves a week apart give three day groups, the newest first; each title carries the
        // group's number counted from the oldest and its word count, and the manual row comes
        // last.
        assertEquals(List.of("第3天(共3个单词)", "第2天(共1个单词)", "第1天(共2个单词)", "用户手册"), titles(list));
        assertEquals(R.drawable.list_item_white, shadowOf(list.getAdapter().getView(0, null, list).findViewById(R.id.group_item).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.list_item_grey, shadowOf(list.getAdapter().getView(1, null, list).findViewById(R.id.group_item).getBackground()).getCreatedFromResId());

        // Navigation item 1 regroups the same words by week; being a week apart, they still form
        // three groups.
        notebook.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals(List.of("第3周(共3个单词)", "第2周(共1个单词)", "第1周(共2个单词)", "用户手册"), titles(list));

        list.performItemClick(null, 3, 3);
        UserManualActivity manual = started(notebook, UserManualActivity.class);
        // loadedData reads the HTML the manual put into its web view, which must hold the guide's
        // heading.
        assertTrue(loadedData(manual, R.id.user_guide).contains("<h3>用户指南</h3>"));
    }

    @Test
    public void emptyNotebookHasOnlyTheManualRow() {
        NewWordsGroupActivity notebook = notebook(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(List.of("用户手册"), titles((ListView) notebook.findViewById(R.id.group_item_list)));
    }

    private static NewWordItemActivity newestGroup(MainActivity main) {
        NewWordsGroupActivity notebook = notebook(main);
        ((ListView) notebook.findViewById(R.id.group_item_list)).performItemClick(null, 0, 0);
        NewWordItemActivity words = started(notebook, NewWordItemActivity.class);
        later(Duration.ofMillis(100));
        return words;
    }

    @Test
    public void groupWordsAreNumberedWithPhoneticsTranslationAndRecordings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveWeekly(main, new String[]{"light", "night"});
        NewWordItemActivity activity = newestGroup(main);
        assertEquals("第1天", activity.getTitle().toString());
        View row = ((ListView) activity.findViewById(R.id.new_word_list)).getChildAt(0);
        // night, saved a second after light, is the first row and is numbered 1.
        assertEquals("1.", text(row, R.id.item_id));
        assertEquals("night", text(row, R.id.word));
        assertEquals("美[us-night]", text(row, R.id.pronounce_am));
        assertEquals("英[uk-night]", text(row, R.id.pronounce_eg));
        assertEquals("", text(row, R.id.translation));

        row.findViewById(R.id.btn_show_chinese).performClick();
        later(Duration.ofMillis(100));
        row = ((ListView) activity.findViewById(R.id.new_word_list)).getChildAt(0);
        assertEquals("释义 night", text(row, R.id.translation));
        assertEquals("隐藏释义", text(row, R.id.btn_show_chinese));
        assertTrue(new WordDatabaseHelper(activity).getWordList(0, Long.MAX_VALUE).get(0).getShowTranslation());

        List<Object> played = new ArrayList<>();
        // Records each data source the media player is given and reports 400 ms of media, so each
        // button's playback can be counted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        row.findViewById(R.id.btn_pronounce_player_am).performClick();
        row.findViewById(R.id.btn_pronounce_player_eg).performClick();
        assertEquals(2, played.size());
    }

    @Test
    public void slidingARowOpenAndTappingItsHolderDeletesTheWord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveWeekly(main, new String[]{"light", "night"});
        NewWordItemActivity activity = newestGroup(main);
        ListView list = (ListView) activity.findViewById(R.id.new_word_list);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A leftward drag of 250 px over 100 ms. ListViewCompat hands each event to the SlideView
        // of the row under the down, which slides the row open.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, y, 0));

        // The holder revealed by the slide deletes its word; 100 ms of looper time lets the list
        // and database update.
        row.findViewById(R.id.holder).performClick();
        later(Duration.ofMillis(100));
        WordDatabaseHelper words = new WordDatabaseHelper(activity);
        assertNull(words.getWordItem("night"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("light", text(list.getChildAt(0), R.id.word));
    }

    @Test
    public void listFragmentsShowTheSitePagesAndTheDayGroups() {
        // A bare FragmentActivity hosts the three list fragments, so they are checked without
        // MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        saveWeekly(host, new String[]{"light"});
        NWListFragment groups = new NWListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TVListFragment())
                .add(android.R.id.content, new MVListFragment()).add(android.R.id.content, groups).commitNow();

        // Each web-list fragment's view loads its own list page with a numeric t and app_version
        // 12.
        String series = shadowOf((WebView) host.findViewById(R.id.tv_list)).getLastLoadedUrl();
        assertTrue(series, series.matches("http://www\\.movie-site\\.example/movie/teleplayList\\.php\\?t=\\d+&app_version=12"));
        String films = shadowOf((WebView) host.findViewById(R.id.mv_list)).getLastLoadedUrl();
        assertTrue(films, films.matches("http://www\\.filmlearn\\.example/movie/movieList\\.php\\?t=\\d+&app_version=12"));
        handler(host, R.id.mv_list).addToFavor("201");
        // A favourite added through one web view's handler is read back through the other's, so
        // both share one list.
        assertEquals("201", handler(host, R.id.tv_list).getFavorList());

        ListView list = (ListView) groups.getView().findViewById(R.id.group_item_list);
        // The one saved word makes one day group, and the fragment shows no manual row.
        assertEquals(List.of("第1天(共1个单词)"), titles(list));
        list.performItemClick(null, 0, 0);
        NewWordItemActivity words = started(host, NewWordItemActivity.class);
        assertEquals(1, ((ListView) words.findViewById(R.id.new_word_list)).getAdapter().getCount());
    }
}
