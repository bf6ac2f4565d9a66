/*
 * Stand-in for the video player SDK's pre-roll ad plugin: an empty plugin; it plays no ad.
 */
package com.youku.player.plugin;

import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class PluginADPlay extends PluginOverlay {

    public PluginADPlay(YoukuBasePlayerManager manager, IMediaPlayerDelegate delegate) {
        super(manager.getBaseActivity(), delegate);
    }

    public static void setAdMoreBackgroundColor(boolean more) {
    }
}
