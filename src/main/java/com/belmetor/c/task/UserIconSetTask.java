/*
 * Uploads a bitmap as the user's icon on a background thread. On success it stores the returned
 * icon value in preferences and then toasts. The response decides which of three toasts appears.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;

public class UserIconSetTask extends AsyncTask<Bitmap, Integer, ResponseMessage<GetUserDetail>> {
	
	private Context mContext;
	
	public UserIconSetTask(Context context){
		this.mContext = context;
	}
	
	@Override  
    protected void onPreExecute() {
		super.onPreExecute();
    }	
	
	@Override
	protected ResponseMessage<GetUserDetail> doInBackground(Bitmap... params) {
		return AAPI.User_UserIconSet(CommonUtils.getToken(mContext), params[0], CommonUtils.getChannelVersion_new(mContext));
	}
	
	@Override  
    protected void onPostExecute(ResponseMessage<GetUserDetail> result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
		} else if (result.Code != 200) {
			Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show(); 
		} else {
			// The preference key is the current token followed by "userAvator", so each token
			// keeps its own stored icon. This relies on Data being present whenever Code is 200.
			PreferenceUtil.setPrefString(mContext, CommonUtils.getToken(mContext) + "userAvator", result.Data.icon);
			Toast.makeText(mContext, R.string.upload_succed, Toast.LENGTH_SHORT).show(); 
		}
		
	}

}
