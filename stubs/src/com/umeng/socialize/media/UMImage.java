// Stand-in for the Umeng social SDK's UMImage: a picture to share, from a path/URL or a resource.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享图片。
 */
public class UMImage extends UMediaObject {

	private String path;
	private int resId;

	public UMImage(Context context, String path) {
		this.path = path;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
