/*
 * Stand-in for the second ad SDK's banner: an empty view; it fetches and shows no ad.
 */
package com.sixth.adwoad;

import android.content.Context;
import android.widget.FrameLayout;

public class AdwoAdView extends FrameLayout {

    public AdwoAdView(Context context) {
        super(context);
    }

    public void setBannerMatchScreenWidth(boolean match) {
    }
}
