package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.sixth.adwoad.AdwoAdView;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {

    /**
     * The start of an SRT time line, "hh:mm:ss,mmm -->": groups 1 to 3 are its hours, minutes and seconds.
     */
    public static final Pattern timePattern = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.]\\d+\\s*-->");

    /**
     * Fetches the body of a URL; null when it can't be fetched or doesn't answer 200.
     */
    public static byte[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toByteArray(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String join(List<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) builder.append(separator);
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Gives the view its own copy of the drawable, so that an alpha set on one view's background leaves the others alone.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Context context, int drawableId) {
        view.setBackgroundDrawable(context.getResources().getDrawable(drawableId).mutate());
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Places the banner at the bottom of the container, across its width.
     */
    public static void loadAdwoAD(Activity activity, RelativeLayout container) {
        AdwoAdView adView = new AdwoAdView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setBannerMatchScreenWidth(true);
        container.addView(adView, params);
    }
}
