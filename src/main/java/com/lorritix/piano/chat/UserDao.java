/*
 * SQLite helper for the contacts table, with one row per chat account name.
 */
package com.lorritix.piano.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The chat contacts kept on the device (database "chat.db", table "contacts").
 */
public class UserDao extends SQLiteOpenHelper {
	public static final String TABLE = "contacts";

	public UserDao(Context context) {
		super(context, "chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making username the primary key is what lets CONFLICT_REPLACE in saveContactList
		// overwrite an existing contact.
		db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores each user, replacing the row of the same chat account. */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = getWritableDatabase();
		// The whole list is saved in one transaction, so if any insert throws, none of the rows
		// are kept.
		db.beginTransaction();
		try {
			for (User user : users) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("avatar", user.getAvatar());
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The helper closes its database after every save, so each call opens it again.
			close();
		}
	}
}
