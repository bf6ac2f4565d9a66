/*
 * Shows the saved words of one day, week or month as swipeable rows. Each row lets the user toggle
 * the word's translation, play either of its two recordings, or delete the word. onCreate opens
 * the word database and a single MediaPlayer; initView then loads the words the launching intent
 * asks for into wordItems, which SlideAdapter reads directly. Each row is a SlideView that reports
 * slides to onSlide, which keeps at most one row open. The delete area's click reaches onClick,
 * which removes the open row's word from both the database and wordItems, and onDestroy closes the
 * database and releases the player.
 */
package com.zentevo.me.movieenglish;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class NewWordItemActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SlideView.OnSlideListener {

	private ListViewCompat mListView;
	private SlideAdapter slideAdapter;
	/**
	 * The row currently slid open; onSlide sets it and onClick reads it to find which word to
	 * delete.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Every row's play buttons share this one player, so starting a clip first resets whatever was
	 * playing before.
	 */
	private MediaPlayer mediaPlayer;
	private WordDatabaseHelper databaseHelper;
	/**
	 * Backing list for the adapter; deletions remove from it in place so list positions stay
	 * aligned with its indices.
	 */
	private List<WordItem> wordItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_words_item);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_me);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		databaseHelper = new WordDatabaseHelper(NewWordItemActivity.this);
		mediaPlayer = new MediaPlayer();
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Any menu item, including the home icon, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		finish();
		return true;
	}

	private void initView() {
		mListView = (ListViewCompat) findViewById(R.id.new_word_list);
		// The extras are tested for "day", then "week", and month is used whenever neither is set,
		// so if several keys are present day wins; the title extra comes from the same intent.
		if (getIntent().getExtras().get("day") != null) {
			wordItems = databaseHelper.getWordItemByDay(getIntent().getExtras()
					.getString("day"));
		} else if (getIntent().getExtras().get("week") != null) {
			wordItems = databaseHelper.getWordItemByWeek(getIntent()
					.getExtras().getString("week"));
		} else {
			wordItems = databaseHelper.getWordItemByMonth(getIntent()
					.getExtras().getString("month"));
		}
		setTitle(getIntent().getExtras().getString("title"));

		slideAdapter = new SlideAdapter();
		mListView.setAdapter(slideAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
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

	@Override
	public void onSlide(View view, int status) {
		// Collapses the previously open row when a different row reports a slide, so only one row
		// stays open; the field is replaced only when the new status is on.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		SlideAdapter() {
			mInflater = getLayoutInflater();
		}

		/**
		 * Rows never take list clicks or selection highlight; the buttons inside them still
		 * receive their own clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return wordItems.size();
		}

		@Override
		public Object getItem(int position) {
			return wordItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every row view is a SlideView built below with its ViewHolder as tag, so the cast
			// and getTag hold for recycled views.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.word_item_list, null);
				slideView = new SlideView(NewWordItemActivity.this);
				slideView.setContentView(itemView);

				holder = new ViewHolder(slideView);

				slideView.setOnSlideListener(NewWordItemActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}

			final WordItem item = wordItems.get(position);
			item.setSlideView(slideView);
			// A recycled row may still be open from the word it showed before, so it is closed
			// without animation before being rebound.
			slideView.quickShrink();

			// Numbering is one-based: position 0 shows "1.".
			holder.itemId.setText((position + 1) + ".");
			holder.word.setText(item.getWord());
			holder.pronounceAm.setText(String.format("美[%s]",
					item.getAmSymbol()));
			holder.pronounceEg.setText(String.format("英[%s]",
					item.getEgSymbol()));
			// Both the translation text and the button label follow the stored flag, so every
			// rebind matches it.
			if (wordItems.get(position).getShowTranslation()) {
				holder.translation.setText(item.getDetail());
				holder.btnShowChinese.setText("隐藏释义");
			} else {
				holder.translation.setText("");
				holder.btnShowChinese.setText("显示释义");
			}
			holder.btnShowChinese.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the flag and saves it through the database helper;
					// notifyDataSetChanged then rebinds the rows, setting label and translation
					// from the flag again, so the label swap below only covers the moment before
					// that rebind.
					wordItems.get(position).setShowTranslation(
							!wordItems.get(position).getShowTranslation());
					databaseHelper.updateWordItem(wordItems.get(position));

					Button button = (Button) v;
					if (button.getText().equals("显示释义")) {
						button.setText("隐藏释义");
					} else {
						button.setText("显示释义");
					}
					slideAdapter.notifyDataSetChanged();
				}
			});

			holder.btnPlayAmPronounce
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The recording bytes come from a fresh database lookup keyed by
								// the word text.
								WordItem wordItem = databaseHelper
										.getWordItem(wordItems.get(position)
												.getWord());

								// The audio exists only as a byte array, so it is written to a
								// temporary file whose descriptor MediaPlayer can read.
								File speechFile = File.createTempFile(
										"movie-english-am-", "dat");
								FileOutputStream fileOutputStream = new FileOutputStream(
										speechFile);
								fileOutputStream.write(wordItem
										.getAmericaPronounce());
								fileOutputStream.close();
								FileInputStream fileInputStream = new FileInputStream(
										speechFile);

								// reset returns the shared player to its idle state, the only
								// state in which setDataSource is accepted, whatever it was doing
								// before.
								mediaPlayer.reset();
								mediaPlayer
										.setDataSource(fileInputStream.getFD());
								// Once setDataSource has returned, the descriptor may be closed
								// and the file deleted; the player keeps its own reference.
								fileInputStream.close();
								speechFile.delete();
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			holder.btnPlayEgPronounce
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Same steps as the other play button, using the second recording.
								WordItem wordItem = databaseHelper
										.getWordItem(wordItems.get(position)
												.getWord());

								File speechFile = File.createTempFile(
										"movie-english-am-", "dat");
								FileOutputStream fileOutputStream = new FileOutputStream(
										speechFile);
								fileOutputStream.write(wordItem
										.getEnglandPronounce());
								fileOutputStream.close();
								FileInputStream fileInputStream = new FileInputStream(
										speechFile);

								mediaPlayer.reset();
								mediaPlayer
										.setDataSource(fileInputStream.getFD());
								fileInputStream.close();
								speechFile.delete();
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// Every row's delete area shares the activity as listener; onClick finds the word
			// through the open row, not through this position.
			holder.deleteHolder.setOnClickListener(NewWordItemActivity.this);
			return slideView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The position comes from the row last recorded open by onSlide, not from the clicked
		// view; the word leaves the database first, then wordItems, and the field is cleared
		// before the list is redrawn.
		if (id == R.id.holder) {
			int pos = mListView.getPositionForView(mLastSlideViewWithStatusOn);
			databaseHelper.deleteWord(wordItems.get(pos).getWord());
			wordItems.remove(pos);
			mLastSlideViewWithStatusOn = null;
			slideAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		databaseHelper.close();
		mediaPlayer.release();
	}

	/**
	 * Holds a row's child views, looked up once when the row is built so rebinding needs no more
	 * findViewById calls; deleteHolder carries the id that onClick matches.
	 */
	private static class ViewHolder {
		public TextView itemId;
		public TextView word;
		public TextView pronounceAm;
		public TextView pronounceEg;
		public TextView translation;
		public Button btnShowChinese;
		public View btnPlayAmPronounce;
		public View btnPlayEgPronounce;

		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			itemId = (TextView) view.findViewById(R.id.item_id);
			word = (TextView) view.findViewById(R.id.word);
			pronounceAm = (TextView) view.findViewById(R.id.pronounce_am);
			pronounceEg = (TextView) view.findViewById(R.id.pronounce_eg);
			translation = (TextView) view.findViewById(R.id.translation);
			btnShowChinese = (Button) view.findViewById(R.id.btn_show_chinese);
			btnPlayAmPronounce = view
					.findViewById(R.id.btn_pronounce_player_am);
			btnPlayEgPronounce = view
					.findViewById(R.id.btn_pronounce_player_eg);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
