/*
 * Sends a list of strings to the server under a caller-chosen action on a background thread, then
 * toasts the outcome. The action given to the constructor is passed to the API call and also picks
 * the success message. The list is the first execute argument and is sent with the stored token
 * and channel version.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.utility.CommonUtils;

import java.util.ArrayList;

public class SubmitTask extends AsyncTask<ArrayList<String>, Integer, ResponseMessage<String>> {
	private String action;
	private Context mContext;
	public SubmitTask(Context context, String action){
		this.mContext = context;
		this.action = action;
	}
	
	@Override  
    protected void onPreExecute() {
		super.onPreExecute();
    }	
	
	@Override
	protected ResponseMessage<String> doInBackground(ArrayList<String>... params) {
		return AAPI.submitToServer(CommonUtils.getToken(mContext), params[0], this.action, CommonUtils.getChannelVersion_new(mContext));
	}
	
	@Override  
    protected void onPostExecute(ResponseMessage<String> result) {
		super.onPostExecute(result);
		// A null response shows a generic API error, and a code other than 200 shows the server's
		// message. Success toasts only for the add-collect and delete-messages actions; any other
		// action succeeds silently.
		if (result == null) {
			Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
		} else if (result.Code != 200) {
			Toast.makeText(mContext, "error:" + result.Message, Toast.LENGTH_SHORT).show(); 
		} else if(AAPI.ACTION_ADD_COLLECT.equals(action)){
			Toast.makeText(mContext, R.string.collect_succeed, Toast.LENGTH_SHORT).show(); 
		}else if(AAPI.ACTION_DELETE_MSGS.equals(action)){
			Toast.makeText(mContext, R.string.address_delete_succeed_tip, Toast.LENGTH_SHORT).show(); 
		}
		
	}

}
