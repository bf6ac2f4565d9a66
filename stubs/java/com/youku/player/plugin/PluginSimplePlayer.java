/*
 * Stand-in for the video player SDK's small-screen controls: an empty plugin.
 */
package com.youku.player.plugin;

import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class PluginSimplePlayer extends PluginOverlay {

    public PluginSimplePlayer(YoukuBasePlayerManager manager, IMediaPlayerDelegate delegate) {
        super(manager.getBaseActivity(), delegate);
    }
}
