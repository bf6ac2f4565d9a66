/*
 * Stand-in for the video player SDK's player view: a black panel that shows the video id, the position and
 * whether it plays. initialize(manager) makes the player and hands it to the manager on the UI thread; a tap
 * pauses or resumes playback.
 */
package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class YoukuPlayerView extends FrameLayout {

    public IMediaPlayerDelegate mMediaPlayerDelegate;

    private final TextView status;

    public YoukuPlayerView(Context context) {
        this(context, null);
    }

    public YoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        addView(status);
    }

    /** The stand-in stays in small screen with the layout's own size, so the two sizes are not used. */
    public void setSmallScreenLayoutParams(LinearLayout.LayoutParams params) {
    }

    public void setFullScreenLayoutParams(LinearLayout.LayoutParams params) {
    }

    public void initialize(final YoukuBasePlayerManager manager) {
        mMediaPlayerDelegate = manager.mediaPlayerDelegate;
        manager.pluginManager.addYoukuPlayerView(this);
        final YoukuPlayer player = new YoukuPlayer(manager);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onInitializationSuccess(player);
            }
        });
    }

    public void showStatus(String text) {
        status.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mMediaPlayerDelegate != null) {
            if (mMediaPlayerDelegate.isPlaying()) {
                mMediaPlayerDelegate.pause();
            } else {
                mMediaPlayerDelegate.start();
            }
        }
        return true;
    }
}
