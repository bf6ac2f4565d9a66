/*
 * Stores favorite movie ids in one SQLite table keyed by id, with the time each was saved in
 * milliseconds. addItem checks exist before inserting, so an id is stored once. deleteItem removes
 * an entry by id, and getAllItems returns the ids ordered by save time, oldest first.
 */
package com.zentevo.me.movieenglish;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class FavorMoviesDatabaseHelper extends SQLiteOpenHelper {
    private static String tableName = "com_me_favor_movies";
    private static String id = "id";
    private static String saveTime = "save_time";

    private static int version = 1;

    public FavorMoviesDatabaseHelper(Context context) {
        // The table name is also used as the database file name, and version 1 means onCreate runs
        // only when the database is first created.
        super(context, tableName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so SQLite rejects a second row with the same id even without the
        // exist check in addItem.
        db.execSQL(String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s LONG)", tableName, id, saveTime));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addItem(String _id) {
        SQLiteDatabase db = getWritableDatabase();
        if (!exist(_id)) {
            ContentValues values = new ContentValues();
            values.put(id, _id);
            values.put(saveTime, System.currentTimeMillis());
            db.insert(tableName, null, values);
        }
    }

    public boolean exist(String _id) {
        SQLiteDatabase db = getReadableDatabase();
        // The id is passed as a bound argument, and at most one row can match because id is the
        // primary key.
        Cursor cursor = db.query(tableName, new String[]{id}, id + " = ?", new String[]{_id}, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0) != null;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public void deleteItem(String _id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, id + " = ?", new String[]{_id});
    }

    public List<String> getAllItems() {
        List<String> idList = new LinkedList<String>();
        SQLiteDatabase db = getReadableDatabase();
        // save_time is fetched and used for sorting, but only column 0, the id, is copied into the
        // list.
        Cursor cursor = db.query(tableName, new String[]{id, saveTime}, null, null, null, null, saveTime, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                idList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return idList;
    }
}
