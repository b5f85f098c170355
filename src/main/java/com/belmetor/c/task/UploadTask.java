/*
 * Uploads a log on a background thread by passing the first two execute arguments, with the stored
 * token and channel version, to the API call. The response is returned, but nothing acts on it
 * after completion.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.utility.CommonUtils;

public class UploadTask extends AsyncTask<String, Integer, ResponseMessage<String>> {
	private Context mContext;
	private String action;
	
	public UploadTask(Context context, String action){
		this.mContext = context;
		this.action = action;
	}
	@Override  
    protected void onPreExecute() {
		super.onPreExecute();
	}	
	
	@Override
	protected ResponseMessage<String> doInBackground(String... params) {
		// Callers must pass at least two strings, or indexing params[1] throws.
		return AAPI.logUpload(CommonUtils.getToken(mContext), params[0], params[1], CommonUtils.getChannelVersion_new(mContext));
	}
	
	@Override  
    protected void onPostExecute(ResponseMessage<String> result) {
		super.onPostExecute(result);
	}
}
