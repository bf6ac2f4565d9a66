/*
 * Looks up one word and renders it into a WebView from an HTML template. run first checks the
 * local database. For a word not stored yet, it fetches a dictionary JSON response and a web page,
 * builds a WordItem from the JSON's basic section and takes pronunciation links from the page. It
 * then fills the template's %-placeholders with HTML-escaped values, posts the page to the WebView
 * and hands the WordItem to the application object.
 */
package com.zentevo.me.movieenglish;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WordQuery implements Runnable {

    private static String icibaUrl = "http://wap.iciba.com/cword/%s";
    private static String ydOpenApi = "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q=%s";

    private static Pattern egSymbolPattern = Pattern.compile("<small>英\\[(.*?)\\]\\s*</small>");
    private static Pattern amSymbolPattern = Pattern.compile("<small class=\"USASpeaker\">美\\[(.*?)\\]\\s*</small>");

    private static Pattern pronounceUrlPattern = Pattern.compile("<span.*?asplay_top\\('(http://res.iciba.com/resource/amp3/.+?\\.mp3)'\\)", Pattern.MULTILINE);

    private static Pattern detailPattern = Pattern.compile("<p class=\"paraphrase\">(.*?)</p>");


    private WordDatabaseHelper wordDatabaseHelper;

    private WebView wordDetail;
    private String wordDetailData;

    private String word;
    private Map<String, String> wLineMap;

    public WordQuery(WordDatabaseHelper wordDatabaseHelper, WebView wordDetail, String wordDetailData, String word, Map<String, String> wLineMap) {
        this.wordDatabaseHelper = wordDatabaseHelper;
        this.wordDetail = wordDetail;
        this.wordDetailData = wordDetailData;
        this.word = word;
        this.wLineMap = wLineMap;
    }

    @Override
    public void run() {
        try {
            WordItem wordItem = wordDatabaseHelper.getWordItem(word);
            // For a stored word the pronunciation URL fields stay null, since getWordItem does not
            // set them, so their placeholders become empty strings.
            if(wordItem == null) {
                // 现在用youdao的api进行翻译
                String ydString = new String(Utils.fetch(String.format(ydOpenApi, word)));
                JSONObject json = (JSONObject) JSON.parse(ydString);

                String content = new String(Utils.fetch(String.format(icibaUrl, word)));

                wordItem = new WordItem(word);
                // 解析生词数据
                // 先查询中文解析
                StringBuilder explainBuilder = new StringBuilder();
                // Each explanation line gets a trailing newline. If the response has no basic
                // object, getJSONObject returns null, the chained call throws, and the catch below
                // shows the failure page.
                JSONArray array = json.getJSONObject("basic").getJSONArray("explains");
                for(int i = 0;i < array.size();i++) {
                    explainBuilder.append(array.getString(i)).append("\n");
                }
                wordItem.setDetail(explainBuilder.toString());
                wordItem.setAmSymbol(json.getJSONObject("basic").getString("us-phonetic"));
                wordItem.setEgSymbol(json.getJSONObject("basic").getString("uk-phonetic"));

                // 最后解析发音地址
                Matcher pronounceUrlMatch = pronounceUrlPattern.matcher(content);
                // The first match is taken as the British link and the next match after it as the
                // American one; with only one match the American URL stays null.
                if(pronounceUrlMatch.find()) {
                    wordItem.setEnglandPronounceUrl(pronounceUrlMatch.group(1));
                    if(pronounceUrlMatch.find(pronounceUrlMatch.end())) {
                        wordItem.setAmericaPronounceUrl(pronounceUrlMatch.group(1));
                    }
                }

                // Removing the placeholder here means the later tick replacement applies only to
                // words that were already in the database.
                wordDetailData = wordDetailData.replaceAll("%save_success_tip", "");
            }
            wordDetailData = wordDetailData.replaceAll("%query_key_word", htmlText(word));
            wordDetailData = wordDetailData.replaceAll("%word_detail", htmlText(wordItem.getDetail()));
            wordDetailData = wordDetailData.replaceAll("%am_symbol", htmlText(wordItem.getAmSymbol()));
            wordDetailData = wordDetailData.replaceAll("%eg_symbol", htmlText(wordItem.getEgSymbol()));
            wordDetailData = wordDetailData.replaceAll("%eg_pronounce_url", htmlText(wordItem.getEnglandPronounceUrl()));
            wordDetailData = wordDetailData.replaceAll("%am_pronounce_url", htmlText(wordItem.getAmericaPronounceUrl()));
            wordDetailData = wordDetailData.replaceAll("%save_success_tip", "[ √ ]");
            wordDetailData = wordDetailData.replaceAll("%word_lines", htmlText(wLineMap.get(word)));

            // post queues the load on the WebView's UI thread, so run may be called from any
            // thread.
            wordDetail.post(new WordDetailUpdater(wordDetail, wordDetailData));
            MyApplication myApplication = (MyApplication) wordDetail.getContext().getApplicationContext();
            myApplication.setWordItem(wordItem);
        } catch (Exception e) {
            e.printStackTrace();
            // The word is HTML-encoded before being placed in the failure page.
            wordDetail.post(new WordDetailUpdater(wordDetail, "<html><head><meta charset=\"utf-8\"></head><body>"
                    + TextUtils.htmlEncode(word) + ": 查询失败</body></html>"));
        }
    }

    /**
     * Escapes text for HTML, then quotes it with Matcher.quoteReplacement, because replaceAll
     * would otherwise read any $ or \ in it as group references; null becomes an empty string.
     */
    private static String htmlText(String text) {
        return text != null ? Matcher.quoteReplacement(TextUtils.htmlEncode(text)) : "";
    }

    class WordDetailUpdater implements Runnable {
        private WebView wordDetail;
        private String detailData;

        public WordDetailUpdater(WebView wordDetail, String detailData) {
            this.wordDetail = wordDetail;
            this.detailData = detailData;
        }

        @Override
        public void run() {
            // The asset base URL lets relative links in the page resolve to files under the app's
            // assets folder.
            wordDetail.loadDataWithBaseURL("file:///android_asset/", detailData, "text/html", "utf-8", null);
        }
    }
}
