/*
 * Reads and writes chat contacts in the users table through the shared DbOpenHelper.
 * getContactList loads every row into a map keyed by user name, and saveContact inserts a row or
 * overwrites an existing one.
 */
package com.belmetor.c.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmetor.c.app.WApplication;
import com.belmetor.c.hx.HX_User;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人表
 */
public class UserDao {
	private DbOpenHelper dbHelper;

	public UserDao() {
		dbHelper = DbOpenHelper.getInstance(WApplication.getInstance());
	}

	/**
	 * 所有联系人, keyed by user name (a new, mutable map).
	 */
	public Map<String, HX_User> getContactList() {
		Map<String, HX_User> users = new HashMap<String, HX_User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + DbOpenHelper.USER_TABLE_NAME, null);
		while (cursor.moveToNext()) {
			// Columns are found by name, so the order of columns in the table does not matter
			// here.
			HX_User user = new HX_User(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_NAME_ID)));
			user.setNick(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_NAME_NICK)));
			user.setAvatar(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_NAME_AVATAR)));
			users.put(user.getUsername(), user);
		}
		// The cursor is closed only after every row is read; an empty table gives an empty map.
		cursor.close();
		return users;
	}

	/**
	 * 保存联系人 (replaces a contact of the same user name).
	 */
	public void saveContact(HX_User user) {
		ContentValues values = new ContentValues();
		values.put(DbOpenHelper.COLUMN_NAME_ID, user.getUsername());
		values.put(DbOpenHelper.COLUMN_NAME_NICK, user.getNick());
		values.put(DbOpenHelper.COLUMN_NAME_AVATAR, user.getAvatar());
		// replace removes any row with the same username key before inserting. For example, saving
		// user a twice keeps only the second nick and avatar.
		dbHelper.getWritableDatabase().replace(DbOpenHelper.USER_TABLE_NAME, null, values);
	}
}
