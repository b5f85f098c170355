// Stand-in for the Hyphenate chat SDK's PathUtil: the folders where chat pictures, voice and files are stored.
package com.hyphenate.util;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import java.io.File;

/**
 * 聊天文件目录：EMClient.init 之后在应用的文件目录下，之前在临时目录下。目录不存在时建立。
 */
public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		return dir("image");
	}

	public File getVoicePath() {
		return dir("voice");
	}

	public File getFilePath() {
		return dir("file");
	}

	private File dir(String name) {
		Context context = EMClient.getInstance().getContext();
		File root = context != null ? new File(context.getFilesDir(), "hyphenate") : new File(System.getProperty("java.io.tmpdir"), "hyphenate");
		File dir = new File(root, name);
		dir.mkdirs();
		return dir;
	}
}
