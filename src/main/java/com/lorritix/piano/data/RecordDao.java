/*
 * SQLite helper for the upload info of recordings. Rows come back as ArrayLists in COLUMNS order,
 * keyed by recording name. findAll and add build the same eight-field row shape, and every method
 * closes the database when it is done.
 */
package com.lorritix.piano.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 录音的上传信息。每条为录音名 -> [0] 录音名, [1] 标题, [2] 分类, [3] 类型 "0".."3",
 * [4] 记录 id, [5] 时长, [6] 标签, [7] 备注
 */
public class RecordDao extends SQLiteOpenHelper {
	private static final String[] COLUMNS = { "name", "title", "category", "type", "id", "duration", "tag", "remark" };

	public RecordDao(Context context) {
		super(context, "records.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, title TEXT, category TEXT, type TEXT, duration TEXT, tag TEXT, remark TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public HashMap findAll() {
		HashMap map = new HashMap();
		Cursor cursor = getReadableDatabase().query("record", COLUMNS, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ArrayList row = new ArrayList();
			for (int i = 0; i < COLUMNS.length; i++) {
				row.add(cursor.getString(i));
			}
			// Rows are keyed by name, so when several rows share a name, the last one read wins.
			map.put(row.get(0), row);
		}
		cursor.close();
		close();
		return map;
	}

	/** 存一条，返回它在 findAll 里的样子 */
	public ArrayList add(String name, String title, String category, String type, String duration, String tag, String remark) {
		ArrayList row = new ArrayList(Arrays.asList(name, title, category, type, null, duration, tag, remark));
		ContentValues values = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			if (i != 4) {
				values.put(COLUMNS[i], (String) row.get(i));
			}
		}
		// insert returns the new row id, or -1 if it fails; the value is stored as a string, such
		// as "7", in slot 4.
		row.set(4, "" + getWritableDatabase().insert("record", null, values));
		close();
		return row;
	}

	/**
	 * Takes the numeric id, the same value that rows carry as a string in slot 4.
	 */
	public void delete(int id) {
		getWritableDatabase().delete("record", "id = ?", new String[] { "" + id });
		close();
	}
}
