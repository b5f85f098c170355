// Stand-in for the Easemob 2.x chat SDK's PathUtil: the chat pictures folder (the same as the Hyphenate stand-in's).
package com.easemob.util;

import java.io.File;

/**
 * 聊天文件目录。
 */
public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		return com.hyphenate.util.PathUtil.getInstance().getImagePath();
	}
}
