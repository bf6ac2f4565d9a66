/*
 * Plays one video with the Youku player, picked from the vids array and play_index extras of the
 * starting intent. The player manager is a field created with this activity; onCreate reads the
 * extras before calling the manager's onCreate and initializing the player view with it, and
 * playback starts in onInitializationSuccess. Every lifecycle callback passes on to the manager
 * after the superclass, and resume and pause also report to MobclickAgent.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;

/**
 * Plays vids[play_index] of the intent.
 */
public class PlayerActivity extends Activity {

    private String[] vids;
    private int playIndex;

    private YoukuBasePlayerManager basePlayerManager = new YoukuBasePlayerManager(this) {

        @Override
        public void onInitializationSuccess(YoukuPlayer player) {
            // Throws if the intent had no vids or play_index lies outside the array.
            player.playVideo(vids[playIndex]);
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        vids = getIntent().getStringArrayExtra("vids");
        // With no play_index the first video plays.
        playIndex = getIntent().getIntExtra("play_index", 0);
        basePlayerManager.onCreate();
        ((YoukuPlayerView) findViewById(R.id.youku_player)).initialize(basePlayerManager);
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
        basePlayerManager.onDestroy();
    }
}
