/*
 * Stand-in for the video player SDK's player, made by YoukuPlayerView.initialize: it hands on to the manager's
 * media player delegate, which plays nothing but runs the playback clock.
 */
package com.youku.player.base;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class YoukuPlayer {

    private final YoukuBasePlayerManager manager;

    YoukuPlayer(YoukuBasePlayerManager manager) {
        this.manager = manager;
    }

    public IMediaPlayerDelegate getmMediaPlayerDelegate() {
        return manager.mediaPlayerDelegate;
    }

    public void playVideo(String vid) {
        manager.mediaPlayerDelegate.playVideo(vid);
    }

    public void playLocalVideo(String vid) {
        manager.mediaPlayerDelegate.playVideo(vid);
    }
}
