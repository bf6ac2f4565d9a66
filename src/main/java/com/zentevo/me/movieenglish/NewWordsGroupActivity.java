/*
 * Lists saved words grouped by day, week or month, chosen from an action-bar drop-down, and opens
 * a tapped group's words in NewWordItemActivity. Selecting a drop-down entry sets groupType and
 * calls initView, which reloads groupNumList from the word database and attaches a new
 * ListAdapter. The adapter shows the list in reverse, last element first, and adds one extra row
 * after the groups that opens UserManualActivity. onItemClick uses the same reversed index to pass
 * the group's time and a matching title to the next screen.
 */
package com.zentevo.me.movieenglish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewWordsGroupActivity extends ActionBarActivity implements
		ActionBar.OnNavigationListener, AdapterView.OnItemClickListener {

	/**
	 * Holds a string resource id used only as a mode tag; it starts at the day grouping.
	 */
	private int groupType = R.string.group_by_day;
	private List<GroupItem> groupNumList = new ArrayList<>();
	private WordDatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_words_group);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_me);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The entries are in day, week, month order, which onNavigationItemSelected relies on when
		// mapping positions 0 to 2; the list itself is filled only when a navigation item is
		// selected, not here.
		actionBar.setListNavigationCallbacks(
				new ArrayAdapter<String>(actionBar.getThemedContext(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1, new String[] {
								getString(R.string.group_by_day),
								getString(R.string.group_by_week),
								getString(R.string.group_by_month) }),
				NewWordsGroupActivity.this);
		databaseHelper = new WordDatabaseHelper(this);
	}

	/**
	 * The adapter reads the groupNumList field on every call and keeps no copy, so the list is
	 * reloaded before it is set.
	 */
	private void initView() {
		ListView listView = (ListView) findViewById(R.id.group_item_list);
		listView.setOnItemClickListener(this);
		if (groupType == R.string.group_by_day) {
			groupNumList = databaseHelper.groupByDay();
		} else if (groupType == R.string.group_by_week) {
			groupNumList = databaseHelper.groupByWeek();
		} else {
			groupNumList = databaseHelper.groupByMonth();
		}
		listView.setAdapter(new ListAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both overrides skip the superclass, so nothing is saved or restored when the activity is
	 * recreated.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		finish();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		databaseHelper.close();
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// A position outside 0 to 2 leaves groupType unchanged; the list is rebuilt either way.
		switch (position) {
		case 0:
			groupType = R.string.group_by_day;
			break;
		case 1:
			groupType = R.string.group_by_week;
			break;
		case 2:
			groupType = R.string.group_by_month;
			break;
		}
		initView();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row after the last group is the user manual entry; its position equals the group
		// count.
		if (position == groupNumList.size()) {
			Intent intent = new Intent(this, UserManualActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, NewWordItemActivity.class);
			// Row positions run opposite to list indices: with three groups, position 0 reads
			// element 2 and is titled with number 3, while position 2 reads element 0 with number
			// 1. The time goes under the key for the current grouping, which NewWordItemActivity
			// checks.
			if (groupType == R.string.group_by_day) {
				intent.putExtra("day",
						groupNumList.get(groupNumList.size() - 1 - position).time);
				intent.putExtra("title",
						"第" + (groupNumList.size() - position) + "天");
			} else if (groupType == R.string.group_by_week) {
				intent.putExtra("week",
						groupNumList.get(groupNumList.size() - 1 - position).time);
				intent.putExtra("title",
						"第" + (groupNumList.size() - position) + "周");
			} else {
				intent.putExtra("month",
						groupNumList.get(groupNumList.size() - 1 - position).time);
				intent.putExtra("title",
						"第" + (groupNumList.size() - position) + "月");
			}
			startActivity(intent);
		}
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		ListAdapter() {
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// One extra row for the user manual entry.
			return groupNumList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item objects; click handling reads groupNumList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are the inflated layout wrapped in a LinearLayout, so a recycled
			// convertView is always that wrapper and the cast holds.
			LinearLayout itemLayout = (LinearLayout) convertView;
			if (itemLayout == null) {
				View itemView = mInflater.inflate(R.layout.group_list_item,
						null);
				itemLayout = new LinearLayout(NewWordsGroupActivity.this);
				itemLayout.addView(itemView);
			}
			// Odd positions get the grey background and even ones white; recycled rows are
			// repainted every time, so the stripes never drift.
			if (position % 2 == 1) {
				Utils.setBackground(itemLayout.findViewById(R.id.group_item),
						NewWordsGroupActivity.this, R.drawable.list_item_grey);
			} else {
				Utils.setBackground(itemLayout.findViewById(R.id.group_item),
						NewWordsGroupActivity.this, R.drawable.list_item_white);
			}

			if (position == groupNumList.size()) {
				((TextView) itemLayout
						.findViewById(R.id.item_title))
						.setText("用户手册");
			} else {
				TextView itemTitle = (TextView) itemLayout
						.findViewById(R.id.item_title);
				// The title shows the reversed number and that group's word count num: with five
				// groups, position 1 shows number 4 and the count of element 3.
				if (groupType == R.string.group_by_day) {
					itemTitle.setText("第"
									+ (groupNumList.size() - position)
									+ "天(共"
									+ groupNumList.get(groupNumList.size() - 1
											- position).num + "个单词)");
				} else if (groupType == R.string.group_by_week) {
					itemTitle.setText("第"
									+ (groupNumList.size() - position)
									+ "周(共"
									+ groupNumList.get(groupNumList.size() - 1
											- position).num + "个单词)");
				} else {
					itemTitle.setText("第"
									+ (groupNumList.size() - position)
									+ "月(共"
									+ groupNumList.get(groupNumList.size() - 1
											- position).num + "个单词)");
				}

				TextView timeView = (TextView) itemLayout.findViewById(R.id.timestamp);
				timeView.setText(groupNumList
						.get(groupNumList.size() - 1 - position).time);
			}

			return itemLayout;
		}
	}
}
