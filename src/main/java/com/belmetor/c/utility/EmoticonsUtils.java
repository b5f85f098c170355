package com.belmetor.c.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmetor.c.R;
import com.keyboard.bean.EmoticonBean;

import java.io.File;

/**
 * 表情库: the GIF emoticons shipped in res/raw are copied to files/emoticons/ and listed in the
 * database "emoticons.db" (gifId "emoticon_N", gifUri "file://" + path), so a GIF message that
 * carries only a gifId can be shown.
 */
public class EmoticonsUtils {
	private static final String DB_NAME = "emoticons.db";
	private static final String TABLE = "emoticons";
	private static final int[] GIF_RES = { R.raw.emoticon_1, R.raw.emoticon_2, R.raw.emoticon_3, R.raw.emoticon_4 };

	/**
	 * 初始化表情 (once; a later call finds the rows and returns).
	 */
	public static synchronized void initEmoticonsDB(Context context) {
		SQLiteDatabase db = openDB(context);
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if (count >= GIF_RES.length) {
				return;
			}
			File dir = new File(context.getFilesDir(), "emoticons");
			dir.mkdirs();
			for (int i = 0; i < GIF_RES.length; i++) {
				String gifId = "emoticon_" + (i + 1);
				File file = new File(dir, gifId + ".gif");
				FileUtils.copy(context.getResources().openRawResource(GIF_RES[i]), file);
				ContentValues values = new ContentValues();
				values.put("gifId", gifId);
				values.put("gifUri", "file://" + file.getAbsolutePath());
				db.replace(TABLE, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 由gifId取表情; null when it is not in the database.
	 */
	public static synchronized EmoticonBean getEmoticonBeanFromDB(Context context, String gifId) {
		SQLiteDatabase db = openDB(context);
		EmoticonBean bean = null;
		Cursor cursor = db.rawQuery("SELECT gifUri FROM " + TABLE + " WHERE gifId = ?", new String[] { gifId });
		if (cursor.moveToFirst()) {
			bean = new EmoticonBean();
			bean.setGifId(gifId);
			bean.setGifUri(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return bean;
	}

	private static SQLiteDatabase openDB(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (gifId TEXT PRIMARY KEY, gifUri TEXT)");
		return db;
	}
}
