/*
 * Stand-in for the video player SDK's plugin: a view over the video that hears the player's events. Each event
 * does nothing unless a plugin overrides it.
 */
package com.youku.player.plugin;

import android.content.Context;
import android.widget.FrameLayout;

import com.youku.player.base.GoplayException;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public abstract class PluginOverlay extends FrameLayout {

    protected IMediaPlayerDelegate mMediaPlayerDelegate;

    public PluginOverlay(Context context, IMediaPlayerDelegate delegate) {
        super(context);
        mMediaPlayerDelegate = delegate;
    }

    public void onUp() {}
    public void onDown() {}
    public void onClearUpDownFav() {}
    public void onFavor() {}
    public void onUnFavor() {}
    public void newVideo() {}
    public void onVolumnUp() {}
    public void onVolumnDown() {}
    public void onMute(boolean isMute) {}
    public void onStart() {}
    public void onPause() {}
    public void onVideoChange() {}
    public void onVideoInfoGetting() {}
    public void onVideoInfoGetted() {}
    public void onADplaying() {}
    public void onVideoInfoGetFail(boolean cannotfind) {}
    public void onNotifyChangeVideoQuality() {}
    public void setVisible(boolean visible) {}
    public void back() {}
    public void onRealVideoStart() {}
    public void onRealVideoStarted() {}
    public void onPlayNoRightVideo(GoplayException e) {}
    public void onPlayReleateNoRightVideo() {}
    public void onCompletionListener() {}
    public void onBufferingUpdateListener(int percent) {}
    public boolean onErrorListener(int what, int extra) { return false; }
    public void OnPreparedListener() {}
    public void OnSeekCompleteListener() {}
    public void OnCurrentPositionChangeListener(int position) {}
    public void OnVideoSizeChangedListener(int width, int height) {}
    public void onLoadedListener() {}
    public void onLoadingListener() {}
    public void OnTimeoutListener() {}
}
