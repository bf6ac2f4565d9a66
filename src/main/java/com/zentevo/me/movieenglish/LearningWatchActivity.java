/*
 * Plays a video in an embedded player and shows the subtitle words as buttons the learner can tap
 * to look them up. onCreate reads the launch intent, lays out the word-detail and subtitle panels,
 * and initializes the player. When the player reports that it is ready, the manager callback
 * attaches a PauseListener to every word button, installs the plugins (including a
 * SublineDisplayer) and starts playback. The SublineDisplayer sends word lists to
 * wordListUpdateHandler, which reuses the oldest button for each new word. Tapping a word starts a
 * WordQuery thread that fills the WebView, and simulated taps on the player follow; lastDownView
 * and wLineMap are state these pieces share.
 */
package com.zentevo.me.movieenglish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.sixth.adwoad.AdwoAdView;
import com.umeng.analytics.MobclickAgent;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.goplay.Profile;
import com.youku.player.plugin.PluginADPlay;
import com.youku.player.plugin.PluginSimplePlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LearningWatchActivity extends Activity {

    private RelativeLayout playerLayout;

    private View viewWordDetail;
    private View viewSubline;

    private BannerView bv;
    private AdwoAdView adView;
    private LinearLayout action_holder;

    /**
     * Guards loadAdwoAD so the ad view is added to playerLayout at most once.
     */
    private boolean adVisible = false;

    private String tid = "";
    /**
     * Read from the intent for non-local playback; vids[playIndex] is the video played, so
     * playIndex must be a valid index into vids.
     */
    private String[] vids;
    private int playIndex;
    /**
     * Id of the video last started by goPlay; onNewIntent compares against it so that the video
     * already playing is not restarted.
     */
    private String lastVid = "";

    private String local_vid;
    /**
     * When true, goPlay plays local_vid and ignores tid, vids and playIndex.
     */
    private boolean isFromLocal = false;

    private LinearLayout wordListView;
    private YoukuPlayerView mYoukuPlayerView;
    private YoukuPlayer youkuPlayer;
    private boolean isFullScreen = false;

    private SublineDisplayer sublineDisplayer;

    private WebView wordDetail;

    private WordDatabaseHelper wordDatabaseHelper;
    private SublineDatabaseHelper sublineDatabaseHelper;

    /**
     * Text of the raw word_detail resource, read in onCreate and handed to each WordQuery; it
     * stays null if reading fails.
     */
    private String wordDetailData;

    /**
     * Player manager whose callbacks drive the player setup; youkuPlayer is first assigned in
     * onInitializationSuccess, so goPlay cannot run before that callback.
     */
    private YoukuBasePlayerManager basePlayerManager = new YoukuBasePlayerManager(this) {

        @Override
        public void onInitializationSuccess(YoukuPlayer player) {
            // addPlugins posts its work with runOnUiThread, which runs it at once only if this
            // callback is already on the UI thread.
            addPlugins();

            youkuPlayer = player;
            // One listener, bound to this player, is shared by every word button, and each button
            // starts with the normal background.
            PauseListener listener = new PauseListener(player);
            for (int i = 0; i < wordListView.getChildCount(); i++) {
                wordListView.getChildAt(i).setOnClickListener(listener);
                Utils.setBackground(wordListView.getChildAt(i), LearningWatchActivity.this, R.drawable.btn_normal);
            }

            goPlay();
        }

        @Override
        public void onSmallscreenListener() {

        }

        @Override
        public void onFullscreenListener() {

        }

        @Override
        public void setPadHorizontalLayout() {
        }

        @Override
        protected void addPlugins() {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    player_holder = (FrameLayout) mYoukuPlayerView.findViewById(R.id.player_holder_all);
                    pluginManager.addPlugin(mPluginFullScreenPlay, player_holder);
                    if (mPluginSmallScreenPlay == null) {
                        mPluginSmallScreenPlay = new PluginSimplePlayer(basePlayerManager,
                                mediaPlayerDelegate);
                    }

                    PluginADPlay.setAdMoreBackgroundColor(Profile.PLANTFORM == 10002);
                    mPluginADPlay = new PluginADPlay(basePlayerManager, mediaPlayerDelegate);

                    mYoukuPlayerView.mMediaPlayerDelegate = mediaPlayerDelegate;
                    // Gets the handler, the shared wLineMap and the current tid, vids and
                    // playIndex; onNewIntent later calls reset on this same instance.
                    sublineDisplayer = new SublineDisplayer(LearningWatchActivity.this, mediaPlayerDelegate, wordListUpdateHandler, wLineMap, sublineDatabaseHelper, tid, vids, playIndex);
                    pluginManager.addYoukuPlayerView(mYoukuPlayerView);
                    pluginManager.addPlugin(mPluginSmallScreenPlay, player_holder);
                    pluginManager.addPlugin(sublineDisplayer, player_holder);
                    updatePlugin(7);
                }
            });

        }
    };

    /**
     * Runs on the thread that created the activity, so it can change views. Each message carries
     * either a List of words to add or an Integer alpha for the word buttons' backgrounds.
     */
    private Handler wordListUpdateHandler = new Handler() {
        // The last ten distinct words shown, oldest first; a word already in it is not shown
        // again.
        private List<String> dedupList = new ArrayList<String>(10);

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof List) {
                @SuppressWarnings("unchecked")
                List<String> list = (List<String>) msg.obj;
                if (list != null) {
                    for (String word : list) {
                        // Empty words and repeats are skipped. For example, if dedupList already
                        // holds ten words, a new word is appended (making eleven) and the first is
                        // removed, so the list is back to ten.
                        if (!word.isEmpty() && !dedupList.contains(word)) {
                            dedupList.add(word);
                            if (dedupList.size() > 10) {
                                dedupList.remove(0);
                            }
                            // The number of buttons never changes: the first, oldest button is
                            // taken out, given the new word and appended, so the newest word is
                            // always last.
                            Button newWord = (Button) wordListView.getChildAt(0);
                            wordListView.removeViewAt(0);
                            newWord.setText(word);
                            wordListView.addView(newWord);
                        }
                    }
                }
                // Scrolls to the bottom so the newest word, which is at the end, stays visible.
                ScrollView wordScroll = (ScrollView) findViewById(R.id.word_scroll);
                wordScroll.fullScroll(ScrollView.FOCUS_DOWN);
            } else if (msg.obj instanceof Integer) {
                // The alpha goes to every button except the selected one, which stays fully
                // opaque; setFullscreenSubline sends 80 and setSmallscreenSubline sends 255.
                for (int i = 0; i < wordListView.getChildCount(); i++) {
                    if (wordListView.getChildAt(i) == lastDownView) {
                        wordListView.getChildAt(i).getBackground().setAlpha(255);
                    } else {
                        wordListView.getChildAt(i).getBackground().setAlpha((Integer) msg.obj);
                    }
                }
            }
        }
    };

    /**
     * Handles a tap on a word button. Choosing a different word queries its details and highlights
     * it, and tapping the selected word again clears the selection; after that, depending on
     * whether the video is playing, a simulated tap may be sent to the player.
     */
    public class PauseListener implements View.OnClickListener {
        private YoukuPlayer player;

        public PauseListener(YoukuPlayer player) {
            this.player = player;
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
            Button button = (Button) view;
            String word = button.getText().toString();
            // A different word was tapped, so its details are looked up on a background thread and
            // the button is marked as pressed.
            if (view != lastDownView) {
                new Thread(new WordQuery(wordDatabaseHelper, wordDetail, wordDetailData, word, wLineMap)).start();
                Utils.setBackground(view, LearningWatchActivity.this, R.drawable.btn_pressed);
                view.getBackground().setAlpha(255);
                if (isFullScreen) {
                    // In full screen the word-detail panel is placed with a zero left margin, so
                    // it is fully shown.
                    setFullscreenSubline(0);
                }
                // There was an earlier selection, so its background is reset; if the player is not
                // playing, the method stops here without a tap.
                if (lastDownView != null) {
                    Utils.setBackground(lastDownView, LearningWatchActivity.this, R.drawable.btn_normal);
                    if (isFullScreen) {
                        view.getBackground().setAlpha(80);
                    }
                    lastDownView = view;
                    if (!player.getmMediaPlayerDelegate().isPlaying()) {
                        return;
                    }
                } else {
                    // This is the first selection and the video is not playing, so the word is
                    // only recorded and no tap is sent.
                    if (!player.getmMediaPlayerDelegate().isPlaying()) {
                        lastDownView = view;
                        return;
                    }
                }
                // Reached only when a word was selected while the video is playing, so the
                // simulated tap below follows.
                lastDownView = view;
            } else {
                // The selected word was tapped again. In full screen the panel's margin becomes
                // -648, so with its width of 650 only 2 pixels stay on screen.
                Utils.setBackground(view, LearningWatchActivity.this, R.drawable.btn_normal);
                if (isFullScreen) {
                    setFullscreenSubline(-648);
                }
                lastDownView = null;
                // Clearing the selection while playing sends no tap; clearing it while not playing
                // falls through to the tap below.
                if (player.getmMediaPlayerDelegate().isPlaying())
                    return;
            }

            // 模拟触屏
            if (!basePlayerManager.getMediaPlayerDelegate().isPause) {
                touch(SystemClock.uptimeMillis());
                // When the control bar is hidden, a second tap follows 100 ms later, posted from a
                // background thread to the UI thread.
                if (!findViewById(R.id.layout_play_control).isShown()) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(100);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        touch(SystemClock.uptimeMillis());
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                    }.start();
                }
            }
        }

    }

    /**
     * Shared with the SublineDisplayer and every WordQuery; it is a ConcurrentHashMap because
     * WordQuery runs on its own thread.
     */
    private Map<String, String> wLineMap = new ConcurrentHashMap<String, String>();

    /**
     * The word button currently selected, or null; the handler also reads it to keep that button
     * opaque.
     */
    private View lastDownView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wordDatabaseHelper = new WordDatabaseHelper(this);
        sublineDatabaseHelper = new SublineDatabaseHelper(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        LayoutInflater inflater = getLayoutInflater();
        playerLayout = (RelativeLayout) findViewById(R.id.player_layout);
        action_holder = (LinearLayout) findViewById(R.id.action_holder);
        viewWordDetail = inflater.inflate(R.layout.activity_word_detail, null);
        viewSubline = inflater.inflate(R.layout.activity_subline, null);

        bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_POSITION_ID");
        bv.setRefresh(30);
        bv.loadAD();

        // Must follow the creation of bv, because setSmallscreenSubline adds bv to the ad layout.
        setSmallscreenSubline();
        // Read before the player is initialized, since addPlugins and goPlay use tid, vids,
        // playIndex and local_vid.
        getIntentData(getIntent());

        mYoukuPlayerView = (YoukuPlayerView) findViewById(R.id.youku_player);
        wordListView = (LinearLayout) findViewById(R.id.word_list);

        // The manager's onCreate runs before initialize, which leads to onInitializationSuccess
        // later.
        basePlayerManager.onCreate();

        mYoukuPlayerView.setSmallScreenLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mYoukuPlayerView.setFullScreenLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        mYoukuPlayerView.initialize(basePlayerManager);

        try {
            // The lines are joined with no separator, so line breaks in the resource are dropped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.word_detail), "UTF-8"));
            StringBuilder wdbuilder = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                wdbuilder.append(line);
                line = reader.readLine();
            }
            reader.close();
            wordDetailData = wdbuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        wordDetail = (WebView) findViewById(R.id.word_detail);
        wordDetail.setWebViewClient(new MEWebViewClient());
        WebSettings settings = wordDetail.getSettings();
        settings.setJavaScriptEnabled(true);
        // Scripts in the page reach WebViewJsHandler under the name handler, which works only
        // because JavaScript is enabled just above.
        wordDetail.addJavascriptInterface(new WebViewJsHandler(this, wordDatabaseHelper, null), "handler");

    }

    private void loadAdwoAD() {
        if (!adVisible) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.setBannerMatchScreenWidth(true);
            playerLayout.addView(adView, params);
            adVisible = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        basePlayerManager.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        basePlayerManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        basePlayerManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        basePlayerManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wordDatabaseHelper.close();
        sublineDatabaseHelper.close();
        basePlayerManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager handles the key first; super sees it only when shouldCallSuperKeyDown
        // returns true, and then super's result replaces the manager's.
        boolean result = basePlayerManager.onKeyDown(keyCode, event);
        if (basePlayerManager.shouldCallSuperKeyDown()) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        basePlayerManager.onLowMemory();
    }

    @Override
    public boolean onSearchRequested() {
        return basePlayerManager.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        basePlayerManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        basePlayerManager.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying a tid extra are handled, and an intent for the video already
        // playing leaves playback alone.
        if (intent.getStringExtra("tid") != null) {
            getIntentData(intent);
            if (!lastVid.equals(vids[playIndex])) {
                sublineDisplayer.reset(tid, vids, playIndex);
                goPlay();
            }
        }
    }

    /**
     * A local launch sets only isFromLocal and local_vid; any other launch overwrites tid, vids
     * and playIndex, with playIndex defaulting to 0. Fields that the chosen branch does not set
     * keep their old values.
     */
    private void getIntentData(Intent intent) {
        if (intent != null) {
            isFromLocal = intent.getBooleanExtra("isFromLocal", false);
            if (isFromLocal) {
                local_vid = intent.getStringExtra("video_id");
            } else {
                tid = intent.getStringExtra("tid");
                vids = intent.getStringArrayExtra("vids");
                playIndex = intent.getIntExtra("play_index", 0);
            }
        }
    }

    /**
     * Needs youkuPlayer, which is set in onInitializationSuccess; only non-local playback updates
     * lastVid.
     */
    private void goPlay() {
        if (isFromLocal) {
            youkuPlayer.playLocalVideo(local_vid);
        } else {
            youkuPlayer.playVideo(vids[playIndex]);
            lastVid = vids[playIndex];
        }
    }

    /**
     * Moves both panels onto playerLayout as overlays: word detail 650 pixels wide on the left,
     * shifted by margin, and subtitles on the right. Each view is first removed from both possible
     * parents because a view can have only one parent, and the word buttons are then dimmed to
     * alpha 80.
     */
    private void setFullscreenSubline(int margin) {
        playerLayout.removeView(viewWordDetail);
        playerLayout.removeView(viewSubline);
        action_holder.removeView(viewWordDetail);
        action_holder.removeView(viewSubline);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(650, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(margin, 0, 0, 0);
        playerLayout.addView(viewWordDetail, params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playerLayout.addView(viewSubline, params1);
        viewWordDetail.setBackgroundColor(0x8000ffff);
        Message msg = new Message();
        msg.obj = 80;
        wordListUpdateHandler.sendMessage(msg);
    }

    /**
     * Puts bv into the ad layout with a top margin of minus 50 dp, splits action_holder 0.6 to 0.4
     * between word detail and subtitles, and asks the handler to make the buttons fully opaque.
     */
    private void setSmallscreenSubline() {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, -Utils.dip2px(this, 50), 0, 0);
        bv.setLayoutParams(params);
        adLayout.addView(bv);

        action_holder.removeAllViews();
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
        action_holder.addView(viewWordDetail, params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.4f);
        action_holder.addView(viewSubline, params2);

        Message msg = new Message();
        msg.obj = 255;
        wordListUpdateHandler.sendMessage(msg);
    }

    private void scrollToLast() {
        final ScrollView wordScroll = (ScrollView) findViewById(R.id.word_scroll);
        wordScroll.post(new Runnable() {
            public void run() {
                wordScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Sends a down event and an up event with the same time stamp to the player view at getLeft
     * plus half the width and getTop plus half the height; for example, left 0 and width 720 give
     * x 360. The events are recycled because obtain takes them from a pool.
     */
    private void touch(long time) {
        View v = findViewById(R.id.youku_player);
        MotionEvent downEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2, 0);
        MotionEvent upEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
                v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2, 0);
        v.dispatchTouchEvent(downEvent);
        v.dispatchTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }
}
