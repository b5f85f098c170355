package com.belmetor.c.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belmetor.c.utility.ImageCache;

/**
 * Decodes a local picture scaled down to about reqWidth x reqHeight off the main thread, keeps it
 * in ImageCache under its path and shows it in the ImageView; the ProgressBar shows meanwhile.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private String path;
	private ImageView iv;
	private ProgressBar pb;
	private int reqWidth;
	private int reqHeight;

	public BitmapLoadTask(Context context, String path, ImageView iv, ProgressBar pb, int reqWidth, int reqHeight) {
		this.path = path;
		this.iv = iv;
		this.pb = pb;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	@Override
	protected void onPreExecute() {
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		pb.setVisibility(View.GONE);
		if (bitmap != null) {
			ImageCache.getInstance().put(path, bitmap);
			iv.setImageBitmap(bitmap);
		}
	}
}
