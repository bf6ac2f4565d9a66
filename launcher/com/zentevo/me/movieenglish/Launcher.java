/*
 * Runs the nested Screen class through JUnit from a plain main method, so that AppTestRunner's
 * Robolectric environment hosts the app, and turns the outcome into the exit status. Screen takes
 * the package's launch intent, builds that activity through its full setup and drains the main
 * looper. It then prints the action bar title, the URL the main web view last loaded, that page's
 * text fetched again over HTTP, and the title and text of any alert dialog still showing.
 */
package com.zentevo.me.movieenglish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

/**
 * Starts the app as Android would, in Robolectric, which is its host here: the stand-in server (AppTestRunner
 * starts it), then the manifest's launcher activity; prints what its screen shows. Not a test: README's start
 * command runs it.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // Going through JUnitCore rather than calling launch directly is what lets the @RunWith
        // runner set up Robolectric; failures are collected, not thrown.
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 only when every test passed and 1 otherwise, so a calling script can tell
        // the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    public static class Screen {

        @Test
        public void launch() throws Exception {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            // The class name comes from the manifest's launcher entry, so whichever activity the
            // manifest declares there is the one that gets built.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // Idling the main looper runs whatever setup posted, so the screen read below includes
            // it.
            shadowOf(activity.getMainLooper()).idle();

            System.out.println("== " + launcher.getSimpleName() + " ==");
            // Assumes the launcher activity is an ActionBarActivity; any other kind would throw
            // ClassCastException here.
            System.out.println("action bar title: " + ((ActionBarActivity) activity).getSupportActionBar().getTitle());
            String url = shadowOf((WebView) activity.findViewById(R.id.main_list)).getLastLoadedUrl();
            System.out.println("main web view: " + url);
            // fetch gives null on any error or non-200 answer, which prints as (none).
            byte[] page = Utils.fetch(url);
            System.out.println("  its page: " + (page == null ? "(none)" : text(new String(page, StandardCharsets.UTF_8))));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog may be null or already dismissed; only one still showing is
            // printed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle());
                WebView guide = (WebView) dialog.findViewById(R.id.user_guide);
                System.out.println("  " + text(shadowOf(guide).getLastLoadDataWithBaseURL().data));
            }
        }

        private static String text(String html) {
            // Script blocks go first, with (?s) so they may span lines; then every tag becomes a
            // space and whitespace runs collapse, e.g. "<p>Hi</p>\n<b>you</b>" becomes "Hi you".
            return html.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
    }
}
