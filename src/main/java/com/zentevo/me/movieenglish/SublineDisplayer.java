/*
 * Shows a video's caption text as word lists during playback and remembers where each video was
 * left off. onVideoInfoGetting loads the caption bytes for vids[startIndex] on a background
 * thread, from the database helper or over HTTP when the cached copy is missing or more than a day
 * old. It parses them into srtList and then sets subLineFound. OnCurrentPositionChangeListener
 * walks a cursor over that list, sends each due entry's words to wordListUpdateHandler and maps
 * each word to its line in wLineMap. The start, completion and position callbacks read
 * vids[startIndex-1], so they rely on onVideoChange having incremented startIndex after the
 * caption load began.
 */
package com.zentevo.me.movieenglish;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;

import com.youku.player.base.GoplayException;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class SublineDisplayer extends PluginOverlay {

	/**
	 * Static, so every overlay instance shares the one HTTP client.
	 */
	private static final HttpClient httpClient = AndroidHttpClient.newInstance(null);
	private String tid;
	private String[] vids;
    private int startIndex;
    private int previousPosition = 0;
    private int lastSavedPosition = 0;

    private Map<String, String> wLineMap;
	private Handler wordListUpdateHandler;
	/**
	 * Volatile because the loader thread writes it and the position callback reads it; while
	 * false, position updates leave srtList alone.
	 */
	private volatile boolean subLineFound = true;
	/**
	 * When true, the next position update rebuilds the cursor from the head of srtList.
	 */
	private boolean resetSubLine = true;
    private volatile List<SRTStruct> srtList;
    /**
     * iter and cur form the cursor into srtList; cur is the next entry not yet emitted, or null
     * once the list is used up.
     */
    private Iterator<SRTStruct> iter;
    private SRTStruct cur;
    private SublineDatabaseHelper sublineDatabaseHelper;

    /**
     * Cache age limit in milliseconds: 24 × 3600 × 1000 = 86400000.
     */
    private int freshness = 86400000; // 1 day

    public SublineDisplayer(Context context, IMediaPlayerDelegate delegate,
    		Handler wordListUpdateHandler, Map<String, String> wLineMap, SublineDatabaseHelper sublineDatabaseHelper,
    		String tid, String[] vids, int startIndex ) {
		super(context, delegate);
		this.sublineDatabaseHelper = sublineDatabaseHelper;
		this.wordListUpdateHandler = wordListUpdateHandler;
		this.wLineMap = wLineMap;
		this.tid = tid;
		this.vids = vids;
		this.startIndex = startIndex;
	}

    /**
     * Replaces only the title and playlist; the cursor and saved-position fields are left as they
     * are.
     */
    public void reset(String tid, String[] vids, int start) {
        this.tid = tid;
        this.vids = vids;
        this.startIndex = start;
    }

	@Override
	public void onUp() {
	}

	@Override
	public void onDown() {
	}

	@Override
	public void onClearUpDownFav() {
	}

	@Override
	public void onFavor() {
	}

	@Override
	public void onUnFavor() {
	}

	@Override
	public void newVideo() {
	}

	@Override
	public void onVolumnUp() {
	}

	@Override
	public void onVolumnDown() {
	}

	@Override
	public void onMute(boolean isMute) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

    @Override
    public void onVideoChange() {
        startIndex += 1;
    }

    // strips punctuation, digits, tags and site addresses, then splits into words
    final private void tidyAndSplit(SRTStruct struct, String line) {
        // Order matters: '/' is removed before tags, so "</i>" becomes "<i>", which the tag
        // pattern still removes. Example: " <i>Hi, Bob!</i> 42" becomes " Hi Bob " and splits to
        // ["", "Hi", "Bob"]. The empty first element comes from the leading space, which is why
        // the word loop skips empty words.
        line = line.replaceAll("\\.|,|\"|:|;|\\*|\\?|!|/|--", "");
        line = line.replaceAll("\\d+", "");
        line = line.replaceAll("<.*?>", "");
        // The dot is a regex wildcard and ".*" is greedy, so everything from the first "www" to
        // the last "com" on the line is dropped.
        line = line.replaceAll("www.*com", "");

        struct.lines = line;
        // Arrays.asList gives a fixed-size list backed by the split array; it is handed to the
        // word-list handler as is.
        struct.words = Arrays.asList(line.split("\\s+"));
    }

	/**
	 * Clearing subLineFound first stops position updates from reading srtList while this thread
	 * replaces it.
	 */
	@Override
	public void onVideoInfoGetting() {
		subLineFound = false;

        if (startIndex < vids.length) {
            final String vid = vids[startIndex];
            new Thread(){
                @Override
                public void run() {
                    try {
                        long saveTime = sublineDatabaseHelper.getSaveTime(vid);
                        byte[] subLine = sublineDatabaseHelper.getSubLine(vid);
                        // A download happens when nothing is cached or the cached copy is older
                        // than freshness; otherwise the cached bytes are parsed directly.
                        if ( subLine == null || System.currentTimeMillis() - saveTime > freshness ) {
                            HttpGet req = new HttpGet();
                            req.setURI(new URI(String.format("http://www.movie-site.example/movie/captions/%s/%s.txt", tid, vid)));
                            HttpResponse rsp = httpClient.execute(req);
                            // On a non-200 status the body is consumed so the connection is
                            // released, and subLineFound stays false.
                            if ( rsp.getStatusLine().getStatusCode() != 200 ) {
                                rsp.getEntity().consumeContent();
                                return;
                            }
                            subLine = IOUtils.toByteArray(rsp.getEntity().getContent());
                            sublineDatabaseHelper.addOrUpdate(vid, subLine);
                        }

                        srtList = new LinkedList<SRTStruct>();
                        SRTStruct srt = null;

                        BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(subLine)));
                        String line = br.readLine();
                        StringBuilder buff = new StringBuilder();
                        while( line != null ) {
                            // A line matching the time pattern starts a new entry, and the text
                            // gathered since the previous time line is first tidied into the
                            // previous entry. Any other line is collected in buff.
                            Matcher matcher = Utils.timePattern.matcher(line);
                            if ( matcher.find() ) {
                                if ( srtList.size() > 0 ) {
                                    SRTStruct lastSRT = srtList.get(srtList.size() - 1);
                                    tidyAndSplit(lastSRT, buff.toString());
                                }

                                srt = new SRTStruct();
                                // Groups 1 to 3 are read as hours, minutes and seconds; for
                                // example "00", "01", "05" gives 0 + 60 + 5 = 65.
                                srt.startTimeSec = Integer.parseInt(matcher.group(1)) * 3600
                                        + Integer.parseInt(matcher.group(2)) * 60
                                        + Integer.parseInt(matcher.group(3));
                                buff = new StringBuilder();
                                srtList.add(srt);
                            } else {
                                // Each text line is joined with a leading space, so multi-line
                                // captions become one line.
                                buff.append(" ").append(line);
                            }

                            line = br.readLine();
                        }

                        // The final entry has no following time line, so its text is attached
                        // after the loop.
                        SRTStruct lastSRT = srtList.get(srtList.size() - 1);
                        tidyAndSplit(lastSRT, buff.toString());

                        br.close();
                        // Set only after the whole list is parsed, so position updates never see a
                        // half-built list.
                        subLineFound = true;
                    } catch (Exception e) {
                        // Any failure, including parsing, leaves subLineFound false, so captions
                        // stay off for this video.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
	}

    @Override
    public void onVideoInfoGetted(){
	}


	@Override
	public void onADplaying() {
	}

	@Override
	public void onVideoInfoGetFail(boolean cannotfind) {
	}

	@Override
	public void onNotifyChangeVideoQuality() {
	}

	@Override
	public void setVisible(boolean arg0) {
	}

	@Override
	public void back() {
	}

	// called when realvideo start
	@Override
	public void onRealVideoStart() {
        // Restarts the cursor for the new video and resumes at the saved position when it is
        // positive.
        if (startIndex <= vids.length) {
            previousPosition = 0;
            resetSubLine = true;

            int position = sublineDatabaseHelper.getPosition(vids[startIndex-1]);
            if ( position > 0 ) {
                mMediaPlayerDelegate.seekTo(position);
            }
        }
	}

	@Override
	public void onRealVideoStarted() {
	}

	@Override
	public void onPlayNoRightVideo(GoplayException arg0) {
	}

	@Override
	public void onPlayReleateNoRightVideo() {
	}

	// called when video completed
	@Override
	public void onCompletionListener() {
        if (startIndex <= vids.length) {
            // Storing 0 makes the next start of this video begin at the beginning.
            sublineDatabaseHelper.updatePosition(vids[startIndex-1], 0);
        }
	}

	@Override
	public void onBufferingUpdateListener(int arg0) {
	}

	@Override
	public boolean onErrorListener(int arg0, int arg1) {
		return false;
	}

	@Override
	public void OnPreparedListener() {
	}

	@Override
	public void OnSeekCompleteListener() {
	}

	/**
	 * Runs on each position report (milliseconds). It saves progress, then emits every caption
	 * entry that has come due since the last call.
	 */
	@Override
	public void OnCurrentPositionChangeListener(int position) {
        // save the playback position every 5 seconds
        if ( Math.abs(position - lastSavedPosition) >= 5000 ) {
            // Saves when the position has moved 5 seconds or more either way; for example,
            // lastSavedPosition 0 and position 5200 saves 5200.
            sublineDatabaseHelper.updatePosition(vids[startIndex-1], position);
            lastSavedPosition = position;
        }

		if ( subLineFound ) {
            // A backward jump (a seek back) or a pending reset rewinds the cursor to the first
            // entry.
            if ( position < previousPosition || resetSubLine ) {
                iter = srtList.iterator();
                cur = iter.next();
                resetSubLine = false;
            }
            previousPosition = position;

            while ( cur != null ) {
                // Entries starting more than 10 seconds before the current second are skipped.
                // Example: at 73500 ms the second is 73, so an entry at 60 (13 behind) is skipped
                // and one at 65 (8 behind) is shown.
                if ( (position / 1000 - cur.startTimeSec) > 10) {
                    cur = iter.hasNext() ? iter.next() : null;
                    continue;
                }

                // Stops at the first entry not yet due, with a 200 ms lead, and keeps cur for the
                // next call. At 64850 ms, (65050)/1000 = 65, so an entry at 65 shows; at 64700 ms
                // it waits.
                if ( (position + 200) / 1000 < cur.startTimeSec ) {
                    return;
                }

                // Several due entries can be emitted in one call, each as its own message.
                Message msg = new Message();
                msg.obj = cur.words;
                wordListUpdateHandler.sendMessage(msg);
				for ( String w : cur.words ) {
                    // Each non-empty word maps to its full tidied line; a word seen again later
                    // points to the newer line.
                    if (!w.isEmpty()) {
                        wLineMap.put(w, cur.lines);
                    }
				}

				cur = iter.hasNext() ? iter.next() : null;
			}
		}
	}

	@Override
	public void OnVideoSizeChangedListener(int arg0, int arg1) {
	}

	@Override
	public void onLoadedListener() {
	}

	@Override
	public void onLoadingListener() {
	}

	@Override
	public void OnTimeoutListener() {
	}
}
