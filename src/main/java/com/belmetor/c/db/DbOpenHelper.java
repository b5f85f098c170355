/*
 * Opens the local SQLite file that holds one contacts table keyed by user name. getInstance hands
 * out a single shared helper, which UserDao uses. deleteCurDB closes that helper and deletes the
 * file, so the next getInstance gets a new helper and onCreate builds an empty table again.
 */
package com.belmetor.c.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmetor.c.app.WApplication;

/**
 * 本地数据库 (chat contacts); deleteCurDB removes it on logout.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "users.db";
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;
	private Context appContext;

	static final String USER_TABLE_NAME = "users";
	static final String COLUMN_NAME_ID = "username";
	static final String COLUMN_NAME_NICK = "nick";
	static final String COLUMN_NAME_AVATAR = "avatar";

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
	}

	/**
	 * One helper per application instance.
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		// A new helper is built when the application context differs from the cached one; only the
		// application context is kept, never the activity passed in.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, so each contact has one row and a replace overwrites it.
		db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + COLUMN_NAME_NICK + " TEXT, "
				+ COLUMN_NAME_AVATAR + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 删除当前数据库
	 */
	public static synchronized void deleteCurDB() {
		// The instance is closed and cleared before the file is deleted, so no later caller reuses
		// a helper whose file is gone.
		if (instance != null) {
			instance.close();
			instance = null;
		}
		WApplication.getInstance().deleteDatabase(DATABASE_NAME);
	}
}
