/*
 * Turns a picture Uri from a picker into a Bitmap or into a file path. Path lookup handles
 * document Uris first, by provider authority, then content Uris through the media DATA column,
 * then file Uris directly. Every case it cannot resolve yields null, and decoding failures also
 * return null rather than throwing.
 */
package com.belmetor.c.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.InputStream;

public class SelectPictureUtil {

	/**
	 * 读取Uri中的图片; null when it cannot be read.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// The whole image is decoded at full size, with no sampling.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as an unreadable Uri or a stream that cannot be opened, ends in
			// null.
			return null;
		}
	}

	/**
	 * 由Uri取得文件路径 (file, media content and, from KitKat on, document Uris).
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form "type:id", so split[1] is the part after the colon.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// For example, the id "primary:DCIM/a.jpg" becomes the external storage root
				// followed by "/DCIM/a.jpg"; the volume part before the colon is not used.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// Download document ids are numeric and are appended to the public downloads Uri
				// to look up the row.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// For example, the id "image:42" is looked up as _id 42 in the external images
				// table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris from other authorities and any other scheme reach this point and give
		// null.
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, and the first row's value is returned.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			// The cursor is closed on every path, including when the query throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
