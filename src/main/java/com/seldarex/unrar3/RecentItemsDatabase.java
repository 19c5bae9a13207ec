/*
 * Keeps a short history of archive operations in the SQLite table recent_items. Each row stores a
 * source path, a destination path, a status number and an insert time in whole seconds. addRecent
 * inserts a row and trims the table to the ten newest. queryRecent returns rows newest first.
 * Every method opens the database and closes it before returning.
 */
package com.seldarex.unrar3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database helper for recent items.
 */
public class RecentItemsDatabase extends SQLiteOpenHelper {

	public RecentItemsDatabase(Context context) {
		// Schema version 1. Raising it makes onUpgrade drop and recreate the table, which empties
		// the history.
		super(context, "simple_unrar_db", null, 1);
	}

	public List queryRecent(int limit) {
		List list = new ArrayList();
		// A limit of zero or less returns every row.
		String query = (limit > 0) ? "SELECT  * FROM recent_items ORDER BY instime DESC LIMIT " + limit : "SELECT  * FROM recent_items ORDER BY instime DESC";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			do{
				// Columns are read by position, so this depends on the column order in onCreate.
				int id = cursor.getInt(0);
				String srcPath = cursor.getString(1);
				String destPath = cursor.getString(2);
				int arcstat = cursor.getInt(3);
				// Seconds times 1000 gives milliseconds again, and the sub-second part lost on
				// insert stays zero.
				long time = (cursor.getLong(4)) * 1000;
				RecentItem item = new RecentItem(id, srcPath, destPath, arcstat, time);
				list.add(item);
			}while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	public void addRecent(RecentItem item) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("srcpath", item.getName());
		values.put("dstpath", item.getDestination());
		values.put("arcstat", item.getStatus());
		values.put("instime", new Date().getTime() / 1000);

		db.insert("recent_items", null, values);
		db.close();

		trimRecent(10);
	}

	public void trimRecent(int limit) {
		SQLiteDatabase db = getWritableDatabase();
		// In SQLite, LIMIT -1 OFFSET n selects every row after the n newest. With 12 rows and a
		// limit of 10, the two oldest rows are deleted.
		db.execSQL("DELETE FROM recent_items WHERE id IN (SELECT id FROM recent_items ORDER BY instime DESC LIMIT -1 OFFSET " + limit + ")");
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String cr_tab = "CREATE TABLE recent_items(id INTEGER PRIMARY KEY,srcpath TEXT,dstpath TEXT,arcstat INTEGER,instime INTEGER NOT NULL)";
		db.execSQL(cr_tab);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String stmt = "DROP TABLE IF EXISTS recent_items";
		db.execSQL(stmt);
		onCreate(db);
	}
}
