/*
 * Reads an HTTP entity's gzip-compressed body fully into memory and decodes it as a UTF-8 string.
 */
package com.belmetor.c.utility;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class GZIPUtility {
	/**
	 * 解压缩
	 *
	 * @param target
	 *            目标
	 * @return 结果
	 */
	public static String UnZip(HttpEntity target) {
		String result = null;
		GZIPInputStream gzip = null;
		try {
			gzip = new GZIPInputStream(target.getContent());
			ByteArrayBuffer baf = new ByteArrayBuffer(4096);
			byte[] tmp = new byte[4096];
			int len = -1;
			while ((len = gzip.read(tmp)) != -1) {
				baf.append(tmp, 0, len);
			}
			result = new String(baf.toByteArray(), "UTF-8");
		} catch (IOException ioe) {
			// Any read error, including data that is not gzip, gives "" instead of null.
			result = "";
		} finally {
			try {
				// Null when the stream constructor failed.
				if (gzip != null) {
					gzip.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}
		return result;
	}
}
