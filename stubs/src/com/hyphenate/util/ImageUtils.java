// Stand-in for the Hyphenate chat SDK's ImageUtils: decoding a picture scaled down for a thumbnail.
package com.hyphenate.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具。
 */
public class ImageUtils {

	/**
	 * 按 2 的幂缩小解码，使图片不小于 reqWidth x reqHeight 的最小采样；文件读不出时返回 null。
	 */
	public static Bitmap decodeScaleImage(String imagePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(imagePath, options);
	}
}
