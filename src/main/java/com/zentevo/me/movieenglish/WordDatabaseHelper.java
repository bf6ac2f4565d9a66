/*
 * Stores looked-up words in one SQLite table keyed by the word text, and reads them back singly,
 * by a save-time range, or bucketed by local calendar day, week or month. Every query opens the
 * database through SQLiteOpenHelper's readable or writable getter and closes its cursor before
 * returning. The three strftime expressions are shared SQL fragments. The group methods use them
 * to count rows per bucket label, and the matching getWordItemBy methods take one of those labels
 * back to list that bucket's words, newest first.
 */
package com.zentevo.me.movieenglish;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Also passed to the constructor as the database file name, so the database and its only table
     * share this name.
     */
    private static String tableName = "com_me_new_words";

    private static String word = "word";
    private static String eg_symbol = "eg_symbol";

    private static String am_symbol = "am_symbol";

    private static String eg_pronounce = "eg_pronounce_url";
    private static String am_pronounce = "am_pronounce_url";

    private static String detail = "detail";

    private static String save_time = "save_time";

    private static String show_translation = "show_translation";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which as
     * written leaves the table unchanged.
     */
    private static int version = 1;

    /**
     * save_time holds milliseconds, so it is divided by 1000 to give the seconds that 'unixepoch'
     * expects; for example 90000 ms becomes 90 s. 'localtime' then buckets by the device's time
     * zone rather than UTC. The labels these expressions produce are the exact strings callers
     * must pass to the getWordItemBy methods.
     */
    private static String startOfDay = "strftime('%Y年%m月%d日', save_time/1000, 'unixepoch', 'localtime')";
    private static String startOfWeek = "strftime('%Y年%W周', save_time/1000, 'unixepoch', 'localtime')";
    private static String startOfMonth = "strftime('%Y年%m月', save_time/1000, 'unixepoch', 'localtime')";

    public WordDatabaseHelper(Context context) {
        super(context, tableName,  null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The pronunciation columns are BLOBs holding WordItem's byte arrays, not URL text.
        // save_time is declared LONG, which SQLite gives numeric affinity, so millisecond values
        // are stored as integers.
        sqLiteDatabase.execSQL(String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s BLOB, %s BLOB, %s TEXT, %s INT, %s LONG)",
                tableName, word, eg_symbol, am_symbol, eg_pronounce, am_pronounce, detail, show_translation, save_time));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a new row stamped with the current time; show_translation is not set here. Because
     * word is the primary key, inserting a word already present fails and SQLiteDatabase.insert
     * returns -1, leaving the earlier row and its save time untouched.
     */
    public void addWord(WordItem wordItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(word, wordItem.getWord());
        values.put(eg_symbol, wordItem.getEgSymbol());
        values.put(am_symbol, wordItem.getAmSymbol());
        values.put(eg_pronounce, wordItem.getEnglandPronounce());
        values.put(am_pronounce, wordItem.getAmericaPronounce());
        values.put(detail, wordItem.getDetail());
        values.put(save_time, System.currentTimeMillis());
        db.insert(tableName, null, values);
    }

    public void deleteWord(String word) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, "word = ?", new String[] {word});
    }

    /**
     * Returns null when no row matches. Only this lookup reads the pronunciation blobs. It does
     * not read show_translation or save_time, so those stay at their WordItem defaults.
     */
    public WordItem getWordItem(String wordId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {word, eg_symbol, am_symbol, eg_pronounce, am_pronounce, detail}, "word = ?", new String[] {wordId}, null, null, null, null);
        WordItem wordItem = null;
        if(cursor !=null && cursor.moveToFirst()) {
            wordItem = new WordItem(cursor.getString(0));
            wordItem.setEgSymbol(cursor.getString(1));
            wordItem.setAmSymbol(cursor.getString(2));
            wordItem.setEnglandPronounce(cursor.getBlob(3));
            wordItem.setAmericaPronounce(cursor.getBlob(4));
            wordItem.setDetail(cursor.getString(5));
        }
        cursor.close();
        return wordItem;
    }

    /**
     * Writes only the show_translation flag, as 1 or 0, to the row whose word matches; all other
     * columns, including save_time, keep their stored values.
     */
    public void updateWordItem(WordItem wordItem) {
        ContentValues cv = new ContentValues();
        cv.put(show_translation, wordItem.getShowTranslation() ? 1 : 0);
        SQLiteDatabase db = getReadableDatabase();
        db.update(tableName, cv, "word = ?", new String[] {wordItem.getWord()});
    }

    /**
     * Both bounds are exclusive, so a word saved exactly at min_time or max_time is left out. The
     * bounds are bound as strings, and the column's numeric affinity makes SQLite compare them as
     * numbers. Unlike getWordItem, this fills showTranslation and saveTime but no pronunciation
     * data.
     */
    public List<WordItem> getWordList(long min_time, long max_time) {
        List<WordItem> wordItemList = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {word, eg_symbol, am_symbol, detail, show_translation, save_time}, "save_time > ? AND save_time < ?", new String[]{String.valueOf(min_time), String.valueOf(max_time)}, null, null, save_time + " desc", null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                WordItem wordItem = new WordItem(cursor.getString(0));
                wordItem.setEgSymbol(cursor.getString(1));
                wordItem.setAmSymbol(cursor.getString(2));
                wordItem.setDetail(cursor.getString(3));
                wordItem.setShowTranslation(cursor.getInt(4) == 1);
                wordItem.setSaveTime(cursor.getLong(5));
                wordItemList.add(wordItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordItemList;
    }

    /**
     * day must match the startOfDay label format exactly, as returned inside the GroupItems from
     * groupByDay.
     */
    public List<WordItem> getWordItemByDay(String day) {
        List<WordItem> wordItemList = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {word, eg_symbol, am_symbol, detail, show_translation, save_time}, startOfDay + "=?", new String[]{day}, null, null, save_time + " desc", null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                WordItem wordItem = new WordItem(cursor.getString(0));
                wordItem.setEgSymbol(cursor.getString(1));
                wordItem.setAmSymbol(cursor.getString(2));
                wordItem.setDetail(cursor.getString(3));
                wordItem.setShowTranslation(cursor.getInt(4) == 1);
                wordItem.setSaveTime(cursor.getLong(5));
                wordItemList.add(wordItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordItemList;
    }

    public List<GroupItem> groupByDay() {
        List<GroupItem> numList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Groups on the alias t, so each result row is one local-day label with the number of
        // words saved that day; GroupItem receives the count first and the label second.
        Cursor cursor = db.query(tableName, new String[] {startOfDay + " as t, count(1)"} , null, null, "t", null, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                numList.add(new GroupItem(cursor.getInt(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return numList;
    }

    /**
     * Returns at most n groups, taken in cursor order. The do-while adds a row before testing the
     * limit. With n = 2 it adds a row (i = 1), continues because 1 < 2, adds a second (i = 2) and
     * stops. With n = 0 or less it still returns one group when the table is non-empty.
     */
    public List<GroupItem> groupByDay(int n) {
        List<GroupItem> numList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {startOfDay + " as t, count(1)"} , null, null, "t", null, null);
        if(cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                numList.add(new GroupItem(cursor.getInt(1), cursor.getString(0)));
                i++;
            } while (cursor.moveToNext() && i < n);
        }
        cursor.close();
        return numList;
    }

    public List<GroupItem> groupByWeek() {
        List<GroupItem> numList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {startOfWeek + " as t, count(1)"} , null, null, "t", null, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                numList.add(new GroupItem(cursor.getInt(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return numList;
    }

    /**
     * week must be a label in startOfWeek format, such as those returned by groupByWeek.
     */
    public List<WordItem> getWordItemByWeek(String week) {
        List<WordItem> wordItemList = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {word, eg_symbol, am_symbol, detail, show_translation, save_time}, startOfWeek + "=?", new String[]{week}, null, null, save_time + " desc", null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                WordItem wordItem = new WordItem(cursor.getString(0));
                wordItem.setEgSymbol(cursor.getString(1));
                wordItem.setAmSymbol(cursor.getString(2));
                wordItem.setDetail(cursor.getString(3));
                wordItem.setShowTranslation(cursor.getInt(4) == 1);
                wordItem.setSaveTime(cursor.getLong(5));
                wordItemList.add(wordItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordItemList;
    }

    public List<GroupItem> groupByMonth() {
        List<GroupItem> numList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {startOfMonth + " as t, count(1)"} , null, null, "t", null, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                numList.add(new GroupItem(cursor.getInt(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return numList;
    }

    /**
     * month must be a label in startOfMonth format, such as those returned by groupByMonth.
     */
    public List<WordItem> getWordItemByMonth(String month) {
        List<WordItem> wordItemList = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[] {word, eg_symbol, am_symbol, detail, show_translation, save_time}, startOfMonth + "=?", new String[]{month}, null, null, save_time + " desc", null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                WordItem wordItem = new WordItem(cursor.getString(0));
                wordItem.setEgSymbol(cursor.getString(1));
                wordItem.setAmSymbol(cursor.getString(2));
                wordItem.setDetail(cursor.getString(3));
                wordItem.setShowTranslation(cursor.getInt(4) == 1);
                wordItem.setSaveTime(cursor.getLong(5));
                wordItemList.add(wordItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordItemList;
    }

}
