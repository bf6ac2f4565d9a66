/*
 * Stand-in for the video player SDK's manager, which an activity subclasses and calls from its own lifecycle:
 * pausing the activity pauses playback (isPause), resuming it plays on, leaving it stops playback.
 */
package com.youku.player.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.youku.player.plugin.PluginManager;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public abstract class YoukuBasePlayerManager {

    private final Activity activity;
    private boolean playingBeforePause;

    protected FrameLayout player_holder;
    protected PluginManager pluginManager = new PluginManager();
    protected IMediaPlayerDelegate mediaPlayerDelegate = new IMediaPlayerDelegate(pluginManager);
    protected PluginOverlay mPluginFullScreenPlay;
    protected PluginOverlay mPluginSmallScreenPlay;
    protected PluginOverlay mPluginADPlay;

    public YoukuBasePlayerManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onSmallscreenListener();

    public abstract void onFullscreenListener();

    public abstract void setPadHorizontalLayout();

    /** The stand-in has no plugins of its own to add. */
    protected void addPlugins() {
    }

    public Activity getBaseActivity() {
        return activity;
    }

    public IMediaPlayerDelegate getMediaPlayerDelegate() {
        return mediaPlayerDelegate;
    }

    /** The stand-in has one plugin layout, so there is nothing to switch. */
    public void updatePlugin(int type) {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        mediaPlayerDelegate.isPause = false;
        if (playingBeforePause) {
            mediaPlayerDelegate.start();
        }
    }

    public void onPause() {
        playingBeforePause = mediaPlayerDelegate.isPlaying();
        mediaPlayerDelegate.isPause = true;
        mediaPlayerDelegate.pause();
    }

    public void onDestroy() {
        mediaPlayerDelegate.pause();
    }

    public void onBackPressed() {
        mediaPlayerDelegate.pause();
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean shouldCallSuperKeyDown() {
        return true;
    }

    public void onLowMemory() {
    }

    public boolean onSearchRequested() {
        return false;
    }
}
