/*
 * Saves an image held in the in-memory image cache to the gallery on a background thread, then
 * reports the outcome with a toast on the UI thread. The cache key is the first execute argument,
 * and the boolean from doInBackground is what onPostExecute receives to pick the success or
 * failure message.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.FileUtils;
import com.belmetor.c.utility.ImageCache;
import com.belmetor.c.utility.StringUtility;

public class SaveBitmapTask extends AsyncTask<String, Object, Boolean>{
	private Context mContext;
	public SaveBitmapTask(Context context){
		this.mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String bitmapPath = params[0];
		boolean isSucced = false;
		// Both an SD card and a non-empty key are required; otherwise the result stays false and
		// the failure toast shows.
		if(CommonUtils.isExitsSdcard() && !StringUtility.isNullOrEmpty(bitmapPath)){
			Bitmap bitmap = ImageCache.getInstance().get(bitmapPath);
			isSucced = FileUtils.saveImageToGallery(mContext, bitmap);
		}
			
		return isSucced;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(result){
			Toast.makeText(mContext, mContext.getString(R.string.bitmap_save_tip) + "/SDCard/Get", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.bitmap_save_failed), Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
	
	

}
