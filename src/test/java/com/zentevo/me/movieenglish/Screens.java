package com.zentevo.me.movieenglish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Moves between screens as the app does: the activity it started, the handler its pages call, the main thread's
 * work while its background threads fetch.
 */
final class Screens {

    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebViewJsHandler handler(Activity activity, int webViewId) {
        return (WebViewJsHandler) shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("handler");
    }

    static String loadedData(Activity activity, int webViewId) {
        WebView view = (WebView) activity.findViewById(webViewId);
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Runs the main thread's due work until the condition holds, for at most 10 s. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets background threads run for a while of real time, then runs what they posted. */
    static void settle(long millis) {
        pause(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
