/*
 * Maps remote URLs and local paths to local file paths. The part after the last "/" becomes the
 * file name, joined to the image, voice or file directory from Hyphenate's PathUtil. The class
 * also reads a bitmap from a content Uri and checks external storage state.
 */
package com.belmetor.c.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;

public class PathUtils {
	public static String getImagePath(String remoteUrl) {
		// With no "/" lastIndexOf gives -1, so the whole string is the name; null input throws
		// here because nothing catches it.
		String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
		String path = PathUtil.getInstance().getImagePath() + "/" + imageName;
		EMLog.d("msg", "image path:" + path);
		return path;

	}

	public static String getThumbnailImagePath(String thumbRemoteUrl) {
		String path = null;
		try {
			String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1, thumbRemoteUrl.length());
			// Thumbnails get a "th" prefix: a URL ending in "/b.jpg" maps to "thb.jpg" in the
			// image directory.
			path = PathUtil.getInstance().getImagePath() + "/" + "th" + thumbImageName;
			EMLog.d("msg", "thum image path:" + path);
		} catch (Exception e) {
			// Any exception, such as one from null input, yields "" instead of a path.
			path = "";
		}

		return path;

	}

	public static String getThumbnailPath(String localPath) {
		// Keeps the directory with its trailing "/" and prefixes the name, so "dir/x.png" becomes
		// "dir/thx.png".
		String path = localPath.substring(0, localPath.lastIndexOf("/") + 1);
		path += "th" + localPath.substring(localPath.lastIndexOf("/") + 1, localPath.length());
		return path;
	}

	public static String getVoicePath(String remoteUrl) {
		String path = null;
		try {
			String fileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
			path = PathUtil.getInstance().getVoicePath() + "/" + fileName;
			EMLog.d("msg", "thum image path:" + path);
		} catch (Exception e) {
			path = "";
		}

		return path;

	}

	public static String getFilePath(String remoteUrl) {
		String path = null;
		try {
			String fileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
			path = PathUtil.getInstance().getFilePath() + "/" + fileName;
			EMLog.d("msg", "thum image path:" + path);
		} catch (Exception e) {
			path = "";
		}

		return path;

	}

	/**
	 * 根据图片的URI读取图片
	 *
	 * @param uri
	 *            图片的Uri
	 * @return 读取成功返回该图片的Bitmap, 否则返回null
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {

		try {

			// 读取uri所在的图片
			return MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();

			return null;

		}

	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Read-only media counts as absent, since only MEDIA_MOUNTED matches.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

}
