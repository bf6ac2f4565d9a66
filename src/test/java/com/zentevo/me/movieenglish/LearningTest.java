/*
 * Tests learning while watching: a LearningWatchActivity built from the intent the series detail
 * handler starts, with playback time moved on by idling the main looper whole seconds at a time.
 * learn waits until the episode's subtitles are cached and then settles briefly, and most tests
 * start from it. The tests read the word buttons in word_list, the word page loaded into
 * word_detail, the cached playback position and the player view's state, and call the word page's
 * handler to save words.
 */
package com.zentevo.me.movieenglish;

import static com.zentevo.me.movieenglish.Screens.handler;
import static com.zentevo.me.movieenglish.Screens.loadedData;
import static com.zentevo.me.movieenglish.Screens.started;
import static com.zentevo.me.movieenglish.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.base.YoukuPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(AppTestRunner.class)
public class LearningTest {

    /**
     * Idling the main looper for a duration advances Robolectric's clock, so work posted on the
     * main thread for that span runs as that many seconds of playback.
     */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts learning from the series' detail page and waits until the episode's subtitles are in. */
    private static ActivityController<LearningWatchActivity> learn(String data, String vid) {
        TVDetailActivity detail = DetailTest.seriesDetail("101");
        handler(detail, R.id.tv_detail_body).learningWhileWatch(data);
        // Takes the intent the handler started, so the activity gets exactly the extras the detail
        // page chose.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ActivityController<LearningWatchActivity> controller = Robolectric.buildActivity(LearningWatchActivity.class, intent).setup();
        SublineDatabaseHelper cache = new SublineDatabaseHelper(controller.get());
        until(() -> cache.getSubLine(vid) != null);
        // A short settle after the subtitles land lets the activity pick them up before a test
        // starts playing.
        Screens.settle(300);
        return controller;
    }

    private static String[] words(LearningWatchActivity activity) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.word_list);
        String[] words = new String[list.getChildCount()];
        for (int i = 0; i < words.length; i++) {
            words[i] = ((Button) list.getChildAt(i)).getText().toString();
        }
        return words;
    }

    private static Button wordButton(LearningWatchActivity activity, String word) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.word_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Button) list.getChildAt(i)).getText().toString().equals(word)) {
                return (Button) list.getChildAt(i);
            }
        }
        // Fails the test, naming the word that has no button.
        throw new AssertionError("no button " + word);
    }

    private static boolean playing(android.app.Activity activity) {
        return ((YoukuPlayerView) activity.findViewById(R.id.youku_player)).mMediaPlayerDelegate.isPlaying();
    }

    @Test
    public void wordsOfEachPassedCueFillTheButtonsLastTenDistinct() {
        LearningWatchActivity activity = learn("101::XMA1011,XMA1012::0", "XMA1011").get();
        // 7 seconds in, and then 24 seconds in all, the buttons are expected to hold the last ten
        // distinct words of the cues passed so far; "$" counts as a word.
        play(7);
        assertArrayEquals(new String[]{"to", "the", "island", "Marlow", "The", "light", "must", "never", "go", "out"}, words(activity));
        play(17);
        assertArrayEquals(new String[]{"for", "$", "The", "storm", "is", "coming", "tonight", "Keep", "light", "burning"}, words(activity));
    }

    @Test
    public void positionIsSavedResumedAndResetOnCompletion() {
        ActivityController<LearningWatchActivity> first = learn("101::XMA1011,XMA1012::0", "XMA1011");
        SublineDatabaseHelper cache = new SublineDatabaseHelper(first.get());
        play(12);
        // Positions are in milliseconds: 12 seconds of playback have stored 10000.
        assertEquals(10000, cache.getPosition("XMA1011"));
        Intent intent = first.getIntent();
        // The first activity is torn down before a second is built from the same intent, so the
        // second can only know the position from the cache.
        first.pause().stop().destroy();

        Robolectric.buildActivity(LearningWatchActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        play(1);
        // One second after resuming, 11000 shows playback went on from 10000 rather than from
        // zero.
        assertEquals(11000, cache.getPosition("XMA1011"));

        // Sixty more seconds pass the episode's end, and completion resets the stored position to
        // 0.
        play(60);
        assertEquals(0, cache.getPosition("XMA1011"));
    }

    @Test
    public void newIntentWithAnotherEpisodeRestartsPlayback() {
        ActivityController<LearningWatchActivity> controller = learn("101::XMA1011,XMA1012::0", "XMA1011");
        play(3);
        // play_index 1 picks XMA1012; newIntent delivers it to the running activity instead of
        // building another one.
        Intent next = new Intent(controller.getIntent()).putExtra("play_index", 1);
        controller.newIntent(next);
        SublineDatabaseHelper cache = new SublineDatabaseHelper(controller.get());
        until(() -> cache.getSubLine("XMA1012") != null);
        Screens.settle(300);
        play(3);
        String[] words = words(controller.get());
        // Three seconds into the second episode the last button is storm, taken from that
        // episode's cues.
        assertEquals("storm", words[words.length - 1]);
    }

    @Test
    public void tappingAWordLooksItUpAndPausesUntilItIsTappedAgain() {
        LearningWatchActivity activity = learn("101::XMA1011,XMA1012::0", "XMA1011").get();
        play(7);
        Button light = wordButton(activity, "light");

        // The first tap pauses playback and loads the word page, which shows the word, both
        // phonetics with their audio links, the meanings and the subtitle line the word came from.
        light.performClick();
        assertFalse(playing(activity));
        until(() -> loadedData(activity, R.id.word_detail) != null);
        String page = loadedData(activity, R.id.word_detail);
        assertTrue(page, page.contains("<span id=\"word\">light</span> </h3>"));
        assertTrue(page, page.contains("美[laɪt] <a href=\"http://res.iciba.com/resource/amp3/us/light.mp3\">"));
        assertTrue(page, page.contains("英[laɪt] <a href=\"http://res.iciba.com/resource/amp3/uk/light.mp3\">"));
        assertTrue(page, page.contains("n. 光；灯\nadj. 轻的；明亮的"));
        assertTrue(page, page.contains("<legend>台词</legend> The light must never go out "));

        // A second tap on the same word resumes playback.
        light.performClick();
        assertTrue(playing(activity));

        play(5);
        wordButton(activity, "climb").performClick();
        // The page already holds light, so the wait is for the new word to appear in it.
        until(() -> loadedData(activity, R.id.word_detail).contains("<span id=\"word\">climb</span>"));
        // The quoted line follows the tapped word: climb's page quotes its own cue.
        assertTrue(loadedData(activity, R.id.word_detail).contains("<legend>台词</legend> Every night we climb the stairs for $ "));
    }

    @Test
    public void withTheControlBarHiddenBothTapsReachThePlayerOnTheMainThread() {
        LearningWatchActivity activity = learn("101::XMA1011,XMA1012::0", "XMA1011").get();
        play(7);
        // With the control bar gone, the listener records, for each ACTION_UP the player view
        // gets, whether it arrived on the main thread.
        activity.findViewById(R.id.layout_play_control).setVisibility(View.GONE);
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        activity.findViewById(R.id.youku_player).setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
            // Returning false leaves the touch to the view's own handling.
            return false;
        });
        wordButton(activity, "light").performClick();
        Screens.settle(300);
        // One click is expected to produce exactly two ACTION_UP touches on the player, both on
        // the main thread.
        assertEquals(List.of(true, true), onMainThread);
    }

    @Test
    public void aWordTheDictionaryLacksShowsThatTheLookUpFailed() {
        LearningWatchActivity activity = learn("101::XMA1011,XMA1012::0", "XMA1011").get();
        play(7);
        // The dictionary has no Marlow, so the page reports the failed lookup and no word item is
        // held for the save button.
        wordButton(activity, "Marlow").performClick();
        until(() -> loadedData(activity, R.id.word_detail) != null);
        assertTrue(loadedData(activity, R.id.word_detail).contains("Marlow: 查询失败"));
        assertNull(((MyApplication) activity.getApplication()).getWordItem());
    }

    @Test
    public void episodesWithoutSubtitlesDoNotHoldBackTheSubtitlesOfTheNextOne() {
        // Five vids without subtitles come before XMA1011; play_index steps from 1 to 5 with
        // settles between, and the test passes only if the last vid's subtitles still get cached.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningWatchActivity.class).putExtra("tid", "101")
                .putExtra("vids", new String[]{"XMA1091", "XMA1092", "XMA1093", "XMA1094", "XMA1095", "XMA1011"});
        ActivityController<LearningWatchActivity> controller = Robolectric.buildActivity(LearningWatchActivity.class, intent).setup();
        for (int i = 1; i < 6; i++) {
            Screens.settle(300);
            controller.newIntent(new Intent(intent).putExtra("play_index", i));
        }
        SublineDatabaseHelper cache = new SublineDatabaseHelper(controller.get());
        until(() -> cache.getSubLine("XMA1011") != null);
    }

    @Test
    public void savingAWordStoresItOnceWithBothRecordings() {
        LearningWatchActivity activity = learn("101::XMA1011,XMA1012::0", "XMA1011").get();
        play(7);
        Button light = wordButton(activity, "light");
        light.performClick();
        until(() -> loadedData(activity, R.id.word_detail) != null);

        WordDatabaseHelper words = new WordDatabaseHelper(activity);
        handler(activity, R.id.word_detail).saveNewWord("light");
        // Saving stores both pronunciation recordings as WAV data, checked by their RIFF header,
        // along with the US phonetic.
        until(() -> words.getWordItem("light") != null);
        WordItem saved = words.getWordItem("light");
        assertEquals("RIFF", new String(saved.getAmericaPronounce(), 0, 4));
        assertEquals("RIFF", new String(saved.getEnglandPronounce(), 0, 4));
        assertEquals("laɪt", saved.getAmSymbol());

        // Saving the same word again leaves the list from 0 to Long.MAX_VALUE with one entry.
        handler(activity, R.id.word_detail).saveNewWord("light");
        Screens.settle(500);
        assertEquals(1, words.getWordList(0, Long.MAX_VALUE).size());

        // Two taps resume and then look the word up again, and the reloaded page marks it as
        // already saved with [ √ ].
        light.performClick();
        light.performClick();
        until(() -> loadedData(activity, R.id.word_detail).contains("[ √ ]"));
    }

    @Test
    public void watchingPlaysTheChosenEpisode() {
        TVDetailActivity detail = DetailTest.seriesDetail("101");
        // Index 1 of the vids selects XMA1012.
        handler(detail, R.id.tv_detail_body).watching("101::XMA1011,XMA1012::1");
        PlayerActivity player = started(detail, PlayerActivity.class);
        play(2);
        YoukuPlayerView view = (YoukuPlayerView) player.findViewById(R.id.youku_player);
        // Two seconds in, the player view's first child reads the vid, the time 0:02 and playing.
        assertEquals("XMA1012  0:02  playing", ((TextView) view.getChildAt(0)).getText().toString());
    }
}
