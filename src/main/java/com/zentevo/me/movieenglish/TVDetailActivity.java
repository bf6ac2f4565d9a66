/*
 * Detail screen for one title whose id arrives as the "tid" intent extra. onCreate sets up two
 * MEWebViews, a head and a body, each exposing a WebViewJsHandler to page script as "handler", and
 * then calls loadDetail. loadDetail adds a banner ad, then on a background thread fetches the
 * title's JSON and fills placeholders in a raw HTML template for the head. It also builds body
 * HTML whose episode buttons call handler.learningWhileWatch or handler.watching with
 * "tid::vid1,vid2,...::index", which WebViewJsHandler splits on "::". The finished HTML is posted
 * to the UI thread for loading.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.Logger;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TVDetailActivity extends Activity {

    /**
     * Stays 0 if the package lookup fails; it is sent to the server as the app_version query
     * parameter.
     */
    protected int appVersion = 0;

    private String lastTid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MEWebView view = (MEWebView) findViewById(R.id.tv_detail_head);
        view.getSettings().setJavaScriptEnabled(true);
        // The handler is built without word or favorites helpers, so pages here can only use its
        // navigation methods.
        view.addJavascriptInterface(new WebViewJsHandler(this, null, null), "handler");
        view.setWebViewClient(new MEWebViewClient());
        view.activity = this;

        view = (MEWebView) findViewById(R.id.tv_detail_body);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new WebViewJsHandler(this, null, null), "handler");
        view.setWebViewClient(new MEWebViewClient());
        view.activity = this;

        lastTid = getIntent().getStringExtra("tid");
        loadDetail(lastTid);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.new_words_note) {
			Intent intent = new Intent(this, NewWordsGroupActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Makes s safe inside a single-quoted JS string in an HTML attribute: backslash, quote and
     * line breaks are JS-escaped, then the result is HTML-encoded. The browser decodes the
     * attribute before running the script, so a tid of a'b reaches the handler as a'b. A null s
     * becomes "null".
     */
    private static String jsArgument(String s) {
        String js = String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
        return TextUtils.htmlEncode(js);
    }

	/**
	 * UI work (the banner) happens here on the calling thread; the fetch and HTML building run on
	 * a new thread.
	 */
	protected void loadDetail(final String tid){
        // show AD
        LinearLayout detailLayout = (LinearLayout) this.findViewById(R.id.detail_container);
        // The banner goes in at child index 1 of the container, with a -10 top margin so it
        // overlaps the view above slightly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, -10, 0, 0);
        BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
        bv.setLayoutParams(params);
        bv.setRefresh(30);
        bv.loadAD();
        detailLayout.addView(bv, 1);

		new Thread(){
			public void run(){
				JSONObject obj = null;
				// Up to 10 attempts with no pause between them; if all fail, obj stays null, the
				// first getString throws, and the outer catch logs it.
				for ( int i = 0; i < 10; ++i ) {
					try {
						obj = JSON.parseObject(
                            new String( Utils.fetch("http://www.movie-site.example/movie/tvDetail.php?app_version=" + appVersion + "&tid=" + tid) ));
						break;
					} catch(Exception e) {
						//ignore
					}
				}

                try {
                    // Template lines are joined without newlines; each replace below swaps every
                    // occurrence of a placeholder token for an HTML-encoded value.
                    BufferedReader rh = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.tv_detail_head), "UTF-8"));
                    StringBuilder headBuff = new StringBuilder();
                    String line = rh.readLine();
                    while( line != null ) {
                        headBuff.append(line);
                        line = rh.readLine();
                    }
                    rh.close();

                    String head_html = headBuff.toString();
                    head_html = head_html.replace("tv_img_url", TextUtils.htmlEncode(String.valueOf(obj.getString("img_url"))));
                    head_html = head_html.replace("tv_title", TextUtils.htmlEncode(String.valueOf(obj.getString("title"))));

                    String rating = obj.getString("rating");
                    // Missing fields get defaults: rating "8.5", alias the title, and pubdate,
                    // type and actor "unknown".
                    if ( StringUtil.isEmpty(rating) )
                        rating = "8.5";
                    head_html = head_html.replace("tv_rating", TextUtils.htmlEncode(rating));

                    String alias = obj.getString("alias");
                    if (StringUtil.isEmpty(alias)) alias = obj.getString("title");
                    head_html = head_html.replace("tv_alias", TextUtils.htmlEncode(String.valueOf(alias)));

                    String pubdate = obj.getString("pubdate");
                    if (StringUtil.isEmpty(pubdate)) pubdate = "unknown";
                    head_html = head_html.replace("tv_pubdate", TextUtils.htmlEncode(pubdate));

                    String type = obj.getString("type");
                    if (StringUtil.isEmpty(type)) type = "unknown";
                    head_html = head_html.replace("tv_type", TextUtils.htmlEncode(type));

                    String actor = obj.getString("actor");
                    if (StringUtil.isEmpty(actor)) actor = "unknown";
                    head_html = head_html.replace("tv_actor", TextUtils.htmlEncode(actor));

                    WebView head_view = (WebView) findViewById(R.id.tv_detail_head);

                    // Episode ids are joined with commas, for example ["v1","v2"] gives "v1,v2",
                    // and this same string goes into every button.
                    StringBuilder epls = new StringBuilder();
                    JSONArray arr = obj.getJSONArray("episodes");
                    for ( int i = 0; i < arr.size(); ++i ) {
                        if ( i > 0 ) epls.append(",");
                        epls.append(arr.getString(i));
                    }
                    String epls_arg = jsArgument(epls.toString());
                    String tid_arg = jsArgument(tid);

                    StringBuilder buff = new StringBuilder();
                    buff.append("<html><head></head><body><table width=\"100%\" border=\"0\">");
                    String des = obj.getString("description");
                    if ( !StringUtil.isEmpty(des) ) {
                        buff.append("<tr><td align=\"center\"><fieldset><legend>剧情简介</legend>").append(TextUtils.htmlEncode(des)).append("</fieldset></td></tr>");
                    }

                    // The learn-while-watching button row is added only when has_sl is exactly the
                    // string "1".
                    if ( "1".equals(obj.getString("has_sl")) ) {
                        buff.append("<tr><td align=\"center\" style=\"margin-top: 5px;\"><fieldset><legend>边看边学</legend>");
                        for ( int i = 0; i < arr.size(); ++i ) {
                            // Button i passes "tid::v1,v2::i" and is labelled i+1, so the first
                            // button shows 1 and passes index 0.
                            buff.append("<button type=\"button\" style=\"height:50px; width:50px; font-size:20px; border-radius:4px\" onclick=\"handler.learningWhileWatch('")
                                    .append(tid_arg).append("::").append(epls_arg).append("::").append(i).append("')\">").append(i+1).append("</button>");
                        }
                        buff.append("</fieldset></td></tr>");
                    }

                    buff.append("<tr><td align=\"center\" style=\"margin-top: 5px;\"><fieldset><legend>播放</legend>");
                    for ( int i = 0; i < arr.size(); ++i ) {
                        buff.append("<button type=\"button\" style=\"height:50px; width:50px; font-size:20px; border-radius:4px\" onclick=\"handler.watching('")
                            .append(tid_arg).append("::").append(epls_arg).append("::").append(i).append("')\">").append(i+1).append("</button>");
                    }
                    buff.append("</fieldset></td></tr></table></body></html>");

                    MEWebView body_view = (MEWebView) findViewById(R.id.tv_detail_body);
                    String body_html = buff.toString();

                    // Posts the load up to 50 times, waiting up to 10 ms after each post. The
                    // first runnable that runs loads both views and counts down. Any runnable
                    // still queued after that returns at once, so the pages load a single time.
                    CountDownLatch latch = new CountDownLatch(1);
                    for ( int i = 0; i < 50; ++i ) {
                        // Final copies so the anonymous Runnable can capture the finished HTML.
                        final String head_detail = head_html, body_detail = body_html;
                        body_view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (latch.getCount() == 0) {
                                    return;
                                }
                                head_view.loadDataWithBaseURL("http://www.movie-site.example/movie/", head_detail, "text/html", "UTF-8", null);
                                body_view.loadDataWithBaseURL("http://www.movie-site.example/movie/", body_detail, "text/html", "UTF-8", null);
                                latch.countDown();
                            }
                        });

                        latch.await(10, TimeUnit.MILLISECONDS);
                        if (latch.getCount() == 0) {
                            break;
                        }
                    }
                } catch(Exception e) {
                    // Any failure in template reading, JSON access or HTML building is only
                    // logged, and the web views stay empty.
                    Logger.e("load tv detail error: " + e.getMessage());
                }
			}

		}.start();
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Reports the session resume and pause to the analytics agent in step with the activity
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
