package com.telrovik.automaticrecordercall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the recorded calls and of the contacts marked important. The columns of calls stand
 * in the order the lists read them: id, name, number, fav, type ("1" outgoing, "0" incoming), path
 * of the recording, date.
 */
public class Mydatabase extends SQLiteOpenHelper {

	/**
	 * Every caller opens the same database name at version 1, so a service, an activity and a test
	 * all see the same rows.
	 */
	public Mydatabase(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is fixed by this statement: cursors read name at 1, number at 2, fav at 3
		// and type at 4. Ids grow from 1 in insert order.
		db.execSQL("create table calls(id integer primary key autoincrement, name text, number text, fav text, type text, path text, date text)");
		// There is no key here, so the same number can be saved twice.
		db.execSQL("create table important(name text, number text)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	public void insertValues(String name, String number, String type, String path, String date) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		// A new call always starts unmarked. Only updateCallrecord sets fav to "1".
		values.put("fav", "0");
		values.put("type", type);
		values.put("path", path);
		values.put("date", date);
		getWritableDatabase().insert("calls", null, values);
	}
	public void impinsertValues(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		getWritableDatabase().insert("important", null, values);
	}
	public Cursor selectIncomingCalls() {
		return getReadableDatabase().rawQuery("select * from calls where type=?", new String[]{"0"});
	}
	public Cursor selectImportantCalls() {
		// The "in" subquery returns a call once, even when it is marked and its number is also
		// saved, or saved twice. Numbers must match as exact text.
		return getReadableDatabase().rawQuery("select * from calls where fav=? or number in (select number from important)", new String[]{"1"});
	}
	public void updateCallrecord(String id) {
		ContentValues values = new ContentValues();
		values.put("fav", "1");
		// An id that matches no row changes nothing.
		getWritableDatabase().update("calls", values, "id=?", new String[]{id});
	}
	public void deleteoneRecord(String id) {
		// Removes only the row. The recording file stays on disk.
		getWritableDatabase().delete("calls", "id=?", new String[]{id});
	}
}
