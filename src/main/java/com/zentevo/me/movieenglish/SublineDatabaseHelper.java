/*
 * Caches subtitle bytes per video id in one SQLite table, with the time they were saved and a
 * stored position. Each vid has at most one row because it is the primary key, and addOrUpdate
 * checks exist to choose between update and insert. The getters return null or 0 when no row
 * matches, which callers treat as nothing cached.
 */
package com.zentevo.me.movieenglish;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SublineDatabaseHelper extends SQLiteOpenHelper {

	private static int version = 1;
	private static String TABLE_NAME = "com_me_sub_line";
	private static String VID = "vid";
	private static String SUB_LINE = "subline";
	private static String POSITION = "position";
	private static String SAVE_TIME = "save_time";

	public SublineDatabaseHelper(Context context) {
		// The table name doubles as the database file name.
		super(context, TABLE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// save_time holds System.currentTimeMillis values; position stays null until
		// updatePosition writes it.
		sqLiteDatabase.execSQL(String.format(
				"CREATE TABLE %s (%s TEXT PRIMARY KEY, %s BLOB, %s INT, %s LONG)",
				TABLE_NAME, VID, SUB_LINE, POSITION, SAVE_TIME));
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	public void addOrUpdate(String vid, byte[] subLine) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(VID, vid);
		cv.put(SUB_LINE, subLine);
		// save_time is refreshed on every call, so a caller's one-day age check restarts with each
		// store.
		cv.put(SAVE_TIME, System.currentTimeMillis());
		if (exist(vid)) {
			sqLiteDatabase.update(TABLE_NAME, cv, "vid=?", new String[] { vid });
		} else {
			sqLiteDatabase.insert(TABLE_NAME, null, cv);
		}
	}

	public void updatePosition(String vid, int position) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(VID, vid);
		cv.put(POSITION, position);
		// Only an existing row is changed; for an unknown vid no row matches and nothing is
		// stored.
		sqLiteDatabase.update(TABLE_NAME, cv, "vid=?", new String[] { vid });
	}

	public byte[] getSubLine(String vid) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor c = sqLiteDatabase.query(TABLE_NAME, new String[] { VID,
				SUB_LINE }, "vid = ?", new String[] { vid }, null, null, null,
				null);
		try {
			if (c != null && c.moveToFirst()) {
				// The projection puts vid first, so the wanted column is at index 1.
				return c.getBlob(1);
			}
			return null;
		} finally {
			c.close();
		}
	}

	public long getSaveTime(String vid) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor c = sqLiteDatabase.query(TABLE_NAME, new String[] { VID,
				SAVE_TIME }, "vid = ?", new String[] { vid }, null, null, null,
				null);
		try {
			if (c != null && c.moveToFirst()) {
				return c.getLong(1);
			}
			// Returning 0 for an absent row makes a missing entry look older than any age limit a
			// caller applies.
			return 0;
		} finally {
			c.close();
		}
	}

	public int getPosition(String vid) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor c = sqLiteDatabase.query(TABLE_NAME, new String[] { VID,
				POSITION }, "vid = ?", new String[] { vid }, null, null, null,
				null);
		try {
			if (c != null && c.moveToFirst()) {
				return c.getInt(1);
			}
			return 0;
		} finally {
			c.close();
		}
	}

	public boolean exist(String vid) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor c = sqLiteDatabase.query(TABLE_NAME, new String[] { VID },
				"vid = ?", new String[] { vid }, null, null, null, null);
		boolean found = c != null && c.moveToFirst();
		c.close();
		return found;
	}
}
