/*
 * Tests the series and film detail screens and the subtitle preview reached from them, calling
 * each page's JavaScript handler the way the page script would and reading what the activities
 * load into web views and lists. seriesDetail and filmDetail start at MainActivity, call the
 * handler and take the activity it started; only seriesDetail waits for content. Data strings take
 * the form id::vids::index, e.g. '101::XMA1011,XMA1012::0'. The cache tests write to
 * SublineDatabaseHelper and its table directly.
 */
package com.zentevo.me.movieenglish;

import static com.zentevo.me.movieenglish.Screens.handler;
import static com.zentevo.me.movieenglish.Screens.loadedData;
import static com.zentevo.me.movieenglish.Screens.started;
import static com.zentevo.me.movieenglish.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class DetailTest {

    /**
     * Waits until the body is loaded before returning.
     */
    static TVDetailActivity seriesDetail(String tid) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        handler(main, R.id.main_list).goToTVDetail(tid);
        TVDetailActivity detail = started(main, TVDetailActivity.class);
        until(() -> loadedData(detail, R.id.tv_detail_body) != null);
        return detail;
    }

    /**
     * Returns without waiting, so a caller needing content waits itself, and the unknown-film test
     * can check that none arrives.
     */
    static MVDetailActivity filmDetail(String id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        handler(main, R.id.main_list).goToMVDetail(id);
        return started(main, MVDetailActivity.class);
    }

    @Test
    public void seriesDetailShowsHeadAndOneButtonPerEpisode() {
        TVDetailActivity detail = seriesDetail("101");
        String head = loadedData(detail, R.id.tv_detail_head);
        assertTrue(head, head.contains("<h3>The Lighthouse Keepers</h3>") && head.contains("评分：8.7") && head.contains("又名：守灯人"));
        String body = loadedData(detail, R.id.tv_detail_body);
        assertTrue(body, body.contains("Two keepers guard an old lighthouse"));
        // Series 101 has two episodes; each gets a learn button and a watch button whose call
        // passes the zero-based index while the label is one-based, e.g. index 0 shows 1.
        for (int i = 0; i < 2; i++) {
            assertTrue(body, body.contains("handler.learningWhileWatch('101::XMA1011,XMA1012::" + i + "')\">" + (i + 1) + "<"));
            assertTrue(body, body.contains("handler.watching('101::XMA1011,XMA1012::" + i + "')\">" + (i + 1) + "<"));
        }
        // The ad banner is expected as the container's second child.
        assertTrue(((LinearLayout) detail.findViewById(R.id.detail_container)).getChildAt(1) instanceof BannerView);
    }

    @Test
    public void seriesDetailFillsDefaultsAndOffersNoLearningWithoutSubtitles() {
        TVDetailActivity detail = seriesDetail("102");
        String head = loadedData(detail, R.id.tv_detail_head);
        // Series 102 lacks some fields, and these show as unknown.
        assertTrue(head, head.contains("评分：8.5") && head.contains("又名：Night Market") && head.contains("首播：unknown") && head.contains("主演：unknown"));
        String body = loadedData(detail, R.id.tv_detail_body);
        // Without subtitles the body holds neither learn buttons nor the synopsis heading, yet the
        // watch buttons remain.
        assertFalse(body, body.contains("learningWhileWatch") || body.contains("剧情简介"));
        assertTrue(body, body.contains("handler.watching('102::XMA1021,XMA1022::1')"));
    }

    @Test
    public void filmDetailClosesTheHeadCellWithThePreviewAndLearnButtons() {
        MVDetailActivity detail = filmDetail("201");
        until(() -> loadedData(detail, R.id.tv_detail_body) != null);
        String head = loadedData(detail, R.id.tv_detail_head);
        assertTrue(head, head.contains("handler.slPreview('201::XMF2010')"));
        // The head has to end with the index 0 learn button, closing the table cell and the page.
        assertTrue(head, head.endsWith("handler.learningWhileWatch('201::XMF2010::0')\">边看边学</button></td></tr></table></body></html>"));
        assertTrue(head, head.contains("<h3>Paper Boats</h3>") && head.contains("评分：8.0") && head.contains("导演：unknown"));
        assertTrue(loadedData(detail, R.id.tv_detail_body).contains("send paper boats down the river"));
    }

    @Test
    public void unknownFilmLeavesTheDetailEmpty() {
        MVDetailActivity detail = filmDetail("999");
        // Settling first lets any load finish, so the nulls mean nothing was loaded rather than
        // not yet.
        Screens.settle(1500);
        assertNull(loadedData(detail, R.id.tv_detail_head));
        assertNull(loadedData(detail, R.id.tv_detail_body));
    }

    private static SLItemActivity preview(String data) {
        MVDetailActivity detail = filmDetail("201");
        handler(detail, R.id.tv_detail_head).slPreview(data);
        return started(detail, SLItemActivity.class);
    }

    private static String[] lines(SLItemActivity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.sl_lines);
        // Waits until the adapter holds exactly count rows.
        until(() -> list.getAdapter().getCount() == count);
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            lines[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sl_item_title)).getText().toString();
        }
        return lines;
    }

    @Test
    public void subtitlePreviewListsTheTextLinesOnly() {
        SLItemActivity activity = preview("201::XMF2010");
        // Five rows, text lines only, with no index or time lines among them.
        String[] lines = lines(activity, 5);
        assertEquals("Fold the paper into a boat.", lines[0]);
        assertEquals("Good night.", lines[4]);
        // The fetched subtitles are cached under their vid.
        assertNotNull(new SublineDatabaseHelper(activity).getSubLine("XMF2010"));
    }

    @Test
    public void missingSubtitlesLeaveThePreviewEmptyAndCacheNothing() {
        SLItemActivity activity = preview("201::XMF2099");
        Screens.settle(1000);
        assertEquals(0, ((ListView) activity.findViewById(R.id.sl_lines)).getAdapter().getCount());
        // A vid whose subtitles can't be fetched leaves no cache entry.
        assertFalse(new SublineDatabaseHelper(activity).exist("XMF2099"));
    }

    @Test
    public void subtitlesAreTakenFromTheCacheForADayThenFetchedAgain() {
        SublineDatabaseHelper cache = new SublineDatabaseHelper(Robolectric.buildActivity(MainActivity.class).get());
        // While fresh, this one-cue entry is served instead of the server's five lines.
        cache.addOrUpdate("XMF2010", "1\n00:00:01,000 --> 00:00:02,000\nCached line\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("Cached line", lines(preview("201::XMF2010"), 1)[0]);

        // Setting save_time two days back (2 × 86,400,000 ms) ages the entry past a day, so the
        // next preview fetches the five server lines again.
        cache.getWritableDatabase().execSQL("UPDATE com_me_sub_line SET save_time = ? WHERE vid = ?",
                new Object[]{System.currentTimeMillis() - 2L * 86400000, "XMF2010"});
        assertEquals("Fold the paper into a boat.", lines(preview("201::XMF2010"), 5)[0]);
    }

    @Test
    public void pageLogPrintsWhatThePageSends() {
        // System.out is restored in finally, so a failure can't leave later tests printing into
        // this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            handler(seriesDetail("101"), R.id.tv_detail_body).show("page ready");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("page ready"));
    }
}
