/*
 * Shows a movie's detail page. A banner ad is inserted into the detail layout first. A background
 * thread then fetches the movie's JSON, fills an HTML template from a raw resource with its
 * HTML-escaped fields, and hands two finished pages to the head and body web views on the UI
 * thread. Only detail loading is overridden here; the layout ids and the appVersion field come
 * from the parent activity. The worker and UI threads share just a one-count latch, which marks
 * that both pages have been loaded.
 */
package com.zentevo.me.movieenglish;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MVDetailActivity extends TVDetailActivity {

    /**
     * Makes s usable as a single-quoted JavaScript string inside an HTML attribute. Backslashes
     * are doubled first so that the backslash later added before each quote is not doubled again.
     * The result is then HTML-encoded, so a'b becomes a\'b and the attribute decodes back to that
     * before the script runs.
     */
    private static String jsArgInAttr(String s) {
        return TextUtils.htmlEncode(s.replace("\\", "\\\\").replace("'", "\\'"));
    }

    @Override
    protected void loadDetail(final String tid) {
        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.detail_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin of -10 pulls the banner 10 pixels up over the view above it.
        params.setMargins(0, -10, 0, 0);
        BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID");
        bv.setRefresh(30);
        bv.loadAD();
        // Index 1 makes the banner the second child of the detail container.
        detailLayout.addView(bv, 1, params);
        new Thread() {
            @Override
            public void run() {
                JSONObject json = null;
                int count = 0;
                // Makes up to 10 fetch attempts. Any exception from the fetch or the parse counts
                // as one attempt, and the break leaves on the first success.
                while (count < 10) {
                    try {
                        json = JSON.parseObject(new String(Utils.fetch("http://www.filmlearn.example/movie/movieDetail.php?app_version=" + appVersion + "&id=" + tid)));
                        break;
                    } catch (Exception e) {
                        count++;
                    }
                }
                /* set head data */
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(MVDetailActivity.this.getResources().openRawResource(R.raw.mv_detail_head),
                            "UTF-8"));
                    StringBuilder detailBuilder = new StringBuilder();
                    // Lines are appended without their line breaks, so the template's newlines are
                    // dropped.
                    String line = reader.readLine();
                    while (line != null) {
                        detailBuilder.append(line);
                        line = reader.readLine();
                    }
                    reader.close();
                    // The learn-while-watching button is added only when has_sl is the string "1".
                    // Its onclick passes tid, vid and 0, joined by "::", to the handler's method,
                    // with each part escaped by jsArgInAttr.
                    if ("1".equals(json.getString("has_sl")))
                        detailBuilder.append("<button type=\"button\" style=\"height:30px; width:80px; border-radius:4px\" onclick=\"handler.learningWhileWatch('").append(jsArgInAttr(tid)).append("::")
                                .append(jsArgInAttr(json.getString("vid"))).append("::0')\">边看边学</button>");
                    // Closes a table cell, row, table, body and html element after the optional
                    // button.
                    detailBuilder.append("</td></tr></table></body></html>");
                    String detail = detailBuilder.toString();
                    // Each placeholder is replaced as plain text at every occurrence, and each
                    // value is HTML-encoded before it goes into the page.
                    detail = detail.replace("tv_id", TextUtils.htmlEncode(tid));
                    detail = detail.replace("tv_vid", TextUtils.htmlEncode(json.getString("vid")));
                    detail = detail.replace("tv_img_url", TextUtils.htmlEncode(json.getString("img_url")));
                    detail = detail.replace("tv_title", TextUtils.htmlEncode(json.getString("title")));
                    // Empty or missing fields get defaults: rating becomes 8.0, alias falls back
                    // to the title, and the other fields become "unknown".
                    String rating = json.getString("rating");
                    if (StringUtil.isEmpty(rating))
                        rating = "8.0";
                    detail = detail.replace("tv_rating", TextUtils.htmlEncode(rating));
                    String alias = json.getString("alias");
                    if (StringUtil.isEmpty(alias))
                        alias = json.getString("title");
                    detail = detail.replace("tv_alias", TextUtils.htmlEncode(alias));
                    String pubdate = json.getString("pubdate");
                    if (StringUtil.isEmpty(pubdate))
                        pubdate = "unknown";
                    detail = detail.replace("tv_pubdate", TextUtils.htmlEncode(pubdate));
                    String type = json.getString("type");
                    if (StringUtil.isEmpty(type))
                        type = "unknown";
                    detail = detail.replace("tv_type", TextUtils.htmlEncode(type));
                    String director = json.getString("director");
                    if (StringUtil.isEmpty(director))
                        director = "unknown";
                    detail = detail.replace("tv_director", TextUtils.htmlEncode(director));
                    String actor = json.getString("actor");
                    if (StringUtil.isEmpty(actor))
                        actor = "unknown";
                    detail = detail.replace("tv_actor", TextUtils.htmlEncode(actor));
                    final WebView head_view = (WebView) findViewById(R.id.tv_detail_head);
                    final String head_detail = detail;
                    StringBuilder bodyBuilder = new StringBuilder();
                    bodyBuilder.append("<html><head></head><body>");
                    String des = json.getString("description");
                    // When the description is empty the synopsis fieldset is left out, and the
                    // body page is empty.
                    if (!StringUtil.isEmpty(des))
                        bodyBuilder.append("<fieldset><legend>剧情简介</legend>").append(TextUtils.htmlEncode(des)).append("</fieldset>");
                    bodyBuilder.append("</body></html>");
                    final MEWebView body_view = (MEWebView) findViewById(R.id.tv_detail_body);
                    final String body_detail = bodyBuilder.toString();
                    // The first runnable that runs loads both pages and counts the latch down to
                    // zero. Later runnables from the loop below see zero and return, so the pages
                    // load only once even when several were posted.
                    final CountDownLatch latch = new CountDownLatch(1);
                    count = 0;
                    // keep posting to the UI thread until the pages are loaded or the attempts run out
                    do {
                        body_view.post(new Runnable() {

                            @Override
                            public void run() {
                                if (latch.getCount() == 0) {
                                    return;
                                }
                                // With this base URL, relative links in the generated HTML resolve
                                // against the site's movie directory.
                                head_view.loadDataWithBaseURL("http://www.filmlearn.example/movie/", head_detail, "text/html", "UTF-8", null);
                                body_view.loadDataWithBaseURL("http://www.filmlearn.example/movie/", body_detail, "text/html", "UTF-8", null);
                                latch.countDown();
                            }
                        });
                        // Each round waits up to 10 ms. With at most 50 rounds the worker stops
                        // posting after about half a second, but runnables already queued can
                        // still run after that.
                        latch.await(10, TimeUnit.MILLISECONDS);
                        count++;
                    } while (count < 50 && latch.getCount() != 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }
}
