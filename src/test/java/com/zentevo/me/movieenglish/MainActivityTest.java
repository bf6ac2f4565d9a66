/*
 * Starts MainActivity under AppTestRunner and checks what its first start shows: the list page,
 * the action bar's home logo, a banner and a guide dialog that later starts skip. It also checks
 * how the search dialog reloads the list. search() opens the dialog from the menu, types the
 * query, confirms it and runs the main looper's pending work before the test reads the URL.
 */
package com.zentevo.me.movieenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sixth.adwoad.AdwoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private static String url(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.main_list)).getLastLoadedUrl();
    }

    @Test
    public void startShowsTheListBannerAndTheGuideOnTheFirstStartOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The t value is matched as any run of digits; only app_version is fixed.
        assertTrue(url(activity), url(activity).matches("http://www\\.filmlearn\\.example/movie/tvList\\.php\\?t=\\d+&app_version=12"));
        int options = activity.getSupportActionBar().getDisplayOptions();
        assertEquals(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO, options & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO));
        RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.container);
        // A view appended to the container is its last child, so the banner is checked there.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdwoAdView);

        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户指南", shadowOf(guide).getTitle());
        String doc = shadowOf((WebView) guide.findViewById(R.id.user_guide)).getLastLoadDataWithBaseURL().data;
        assertTrue(doc.contains("<h3>用户指南</h3>"));

        // A second start adds no dialog: the count of shown dialogs stays at 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void searchLoadsTheListForTheQueryAndIgnoresABlankOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String start = url(activity);

        search(activity, "   ");
        // A query of blanks leaves the URL as it was at start.
        assertEquals(start, url(activity));

        search(activity, " paper boats ");
        // The query is trimmed and form-encoded, its space becoming a plus, and the t parameter is
        // absent.
        assertEquals("http://www.filmlearn.example/movie/tvList.php?app_version=12&q=paper+boats", url(activity));
    }

    private static void search(MainActivity activity, String query) {
        shadowOf(activity).clickMenuItem(R.id.movie_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.query_input)).setText(query);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }
}
