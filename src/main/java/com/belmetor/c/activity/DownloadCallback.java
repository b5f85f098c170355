/*
 * Handles the SDK download of a full-size image for ShowBigImage. Progress updates the dialog
 * text. Success decodes the file scaled down to about screen size, caches the bitmap under its
 * path and shows it. Failure deletes the partial file and shows the default image. Success and
 * failure both close the progress dialog, and every view change is posted to the UI thread.
 */
package com.belmetor.c.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.belmetor.c.R;
import com.belmetor.c.utility.ImageCache;
import com.easemob.EMCallBack;

import java.io.File;

/**
 * 大图下载的回调：成功时按屏幕大小解码显示并缓存，失败时删掉未下完的文件并显示默认图片
 */
class DownloadCallback implements EMCallBack {
	private final ShowBigImage activity;

	DownloadCallback(ShowBigImage activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the image dimensions, not the pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.localFilePath, options);
				int sampleSize = 1;
				// Doubles sampleSize while halving once more would still reach the screen size.
				// For example, a 4000x3000 image on a 1080x1920 screen: 2000 >= 1080 gives 2, then
				// 1000 < 1080 and 750 < 1920 stop the loop, so the image decodes at 2000x1500.
				while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
						|| options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
					sampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(activity.localFilePath, options);
				// A file that cannot be decoded falls back to the default image and is not cached.
				if (bitmap == null) {
					activity.imageView.setImageResource(activity.defaultImageRes);
				} else {
					activity.bitmap = bitmap;
					ImageCache.getInstance().put(activity.localFilePath, bitmap);
					activity.imageView.setImageBitmap(bitmap);
					// resultSet is set only when a real bitmap is shown.
					activity.resultSet = true;
				}
				dismissDialog();
			}
		});
	}

	@Override
	public void onError(int code, String message) {
		// The partial file is deleted on the callback's thread, before the UI update is posted.
		new File(activity.localFilePath).delete();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.imageView.setImageResource(activity.defaultImageRes);
				dismissDialog();
			}
		});
	}

	@Override
	public void onProgress(final int progress, String status) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.progressDialog != null) {
					activity.progressDialog.setMessage(activity.getString(R.string.Download_the_pictures) + progress + "%");
				}
			}
		});
	}

	private void dismissDialog() {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
