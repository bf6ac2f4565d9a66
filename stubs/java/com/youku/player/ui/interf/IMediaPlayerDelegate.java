/*
 * Stand-in for the video player SDK's media player delegate. It plays no video: playVideo tells each plugin
 * onVideoInfoGetting, onVideoChange and onRealVideoStart, then a clock on the main looper advances the position
 * by 1000 ms a second while playing, reports it to each plugin, and at NOMINAL_LENGTH_MS ends with
 * onCompletionListener. isPause is set while the activity is paused.
 */
package com.youku.player.ui.interf;

import android.os.Handler;
import android.os.Looper;

import com.youku.player.base.YoukuPlayerView;
import com.youku.player.plugin.PluginManager;
import com.youku.player.plugin.PluginOverlay;

public class IMediaPlayerDelegate {

    public static final int NOMINAL_LENGTH_MS = 60000;

    public boolean isPause;

    private final PluginManager pluginManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String vid;
    private int position;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position += 1000;
            playing = position < NOMINAL_LENGTH_MS;
            showStatus();
            for (PluginOverlay plugin : pluginManager.getPlugins()) {
                plugin.OnCurrentPositionChangeListener(position);
            }
            if (position >= NOMINAL_LENGTH_MS) {
                for (PluginOverlay plugin : pluginManager.getPlugins()) {
                    plugin.onCompletionListener();
                }
            } else if (playing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public IMediaPlayerDelegate(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public void playVideo(String vid) {
        pause();
        this.vid = vid;
        position = 0;
        isPause = false;
        for (PluginOverlay plugin : pluginManager.getPlugins()) {
            plugin.onVideoInfoGetting();
        }
        for (PluginOverlay plugin : pluginManager.getPlugins()) {
            plugin.onVideoChange();
        }
        for (PluginOverlay plugin : pluginManager.getPlugins()) {
            plugin.onRealVideoStart();
        }
        start();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (vid != null && !playing && position < NOMINAL_LENGTH_MS) {
            playing = true;
            handler.postDelayed(tick, 1000);
            showStatus();
        }
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
        showStatus();
    }

    public void seekTo(int ms) {
        position = ms;
        showStatus();
    }

    private void showStatus() {
        YoukuPlayerView view = pluginManager.getPlayerView();
        if (view != null && vid != null) {
            view.showStatus(String.format("%s  %d:%02d  %s", vid, position / 60000, position / 1000 % 60,
                    playing ? "playing" : "paused"));
        }
    }
}
