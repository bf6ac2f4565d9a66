/*
 * Stand-in for the video player SDK's plugin manager: it puts each plugin's view into its holder and keeps the
 * plugins, which the media player delegate calls as playback goes on.
 */
package com.youku.player.plugin;

import android.widget.FrameLayout;

import com.youku.player.base.YoukuPlayerView;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    private final List<PluginOverlay> plugins = new ArrayList<PluginOverlay>();
    private YoukuPlayerView playerView;

    /** A plugin the activity has not made (null) is left out. */
    public void addPlugin(PluginOverlay plugin, FrameLayout holder) {
        if (plugin != null && !plugins.contains(plugin)) {
            holder.addView(plugin);
            plugins.add(plugin);
        }
    }

    public void addYoukuPlayerView(YoukuPlayerView view) {
        playerView = view;
    }

    public List<PluginOverlay> getPlugins() {
        return plugins;
    }

    public YoukuPlayerView getPlayerView() {
        return playerView;
    }
}
