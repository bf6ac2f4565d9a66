/*
 * Shows the text lines of one video's subtitles, identified by the "tid" and "vid" intent extras.
 * A background thread takes the subtitle bytes from SublineDatabaseHelper's cache, downloading and
 * storing them again when the cache is missing or more than a day old. It then drops timing lines
 * and lines made only of digits and whitespace. The remaining lines are added to slList on the UI
 * thread, where ListAdapter reads them.
 */
package com.zentevo.me.movieenglish;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

public class SLItemActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private List<String> slList = new LinkedList<String>();
	private SublineDatabaseHelper sublineDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slitem);
		sublineDatabaseHelper = new SublineDatabaseHelper(SLItemActivity.this);

		ListView listView = (ListView) findViewById(R.id.sl_lines);
		listView.setOnItemClickListener(this);
		final ListAdapter listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);

		final String tid = getIntent().getStringExtra("tid");
		final String vid = getIntent().getStringExtra("vid");

		// Loading may hit the database and the network, so it runs off the UI thread. The lines are
		// gathered here and handed to slList on the UI thread, together with the adapter refresh.
		new Thread() {
			@Override
			public void run() {
				// getSaveTime returns 0 for a video with no row, so the age test alone also
				// triggers a download in that case.
				long saveTime = sublineDatabaseHelper.getSaveTime(vid);
				byte[] sublineByte = sublineDatabaseHelper.getSubLine(vid);

				// Re-download subtitles when missing or older than one day
				if (sublineByte == null
						|| System.currentTimeMillis() - saveTime > 1000 * 3600 * 24) {
					// 1000 * 3600 * 24 is 86,400,000 milliseconds, well within int range.
					String url = String
							.format("http://captions.example/movie/captions/%s/%s.txt",
									tid, vid);
					sublineByte = Utils.fetch(url);
					// If the download yields nothing, the thread ends without touching slList, so
					// the list stays empty.
					if (sublineByte == null) {
						return;
					}
					sublineDatabaseHelper.addOrUpdate(vid, sublineByte);
				}
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(new ByteArrayInputStream(
								sublineByte)));
				final List<String> lines = new LinkedList<String>();
				try {
					String line = bufferedReader.readLine();
					while (line != null) {
						// A line is dropped when Utils.timePattern finds a match anywhere in it,
						// or when removing all whitespace and digits leaves nothing: "12" and a
						// blank line are dropped, "Go 2 it" is kept.
						Matcher matcher = Utils.timePattern.matcher(line);
						boolean isTimePatternMatch = matcher.find();
						if (!isTimePatternMatch
								&& !line.replaceAll("\\s+|\\d+", "").isEmpty()) {
							lines.add(line);
						}
						line = bufferedReader.readLine();
					}
				} catch (IOException e) {
					// On a read error the lines gathered so far are still posted.
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// slList changes only on the UI thread, the same thread on which the
						// adapter reads it.
						slList.addAll(lines);
						listAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sublineDatabaseHelper.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Reads slList live on every call; getItem returns null because only the text is shown.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		ListAdapter() {
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return slList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout itemLayout = (LinearLayout) convertView;
			if (itemLayout == null) {
				View itemView = mInflater.inflate(R.layout.subline_item, null);
				itemLayout = new LinearLayout(SLItemActivity.this);
				itemLayout.addView(itemView);
			}

			TextView itemTitle = (TextView) itemLayout
					.findViewById(R.id.sl_item_title);
			itemTitle.setText(slList.get(position));

			return itemLayout;
		}
	}

}
