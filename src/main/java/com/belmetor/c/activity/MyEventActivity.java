/*
 * Loads the user's events in one request and shows them in a list with no paging, since
 * pull-to-load is disabled and onLoadMore does nothing. onCreate and pull-to-refresh each start a
 * GetEventListTask, which shows a loading dialog before the request and dismisses it afterwards.
 * The response is a list of article groups. A non-empty one gets a new EventAdapter, and an empty
 * one shows the no-data panel.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belmetor.c.R;
import com.belmetor.c.adapter.EventAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetArticle;
import com.belmetor.c.widget.XListView;

import java.util.ArrayList;

public class MyEventActivity extends SwipeBackActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private RelativeLayout mNoData_rl ;
	private XListView mEventListView;
	private EventAdapter mAdapter;
	private Dialog dialog;
	
	/**
	 * Each element is one group of articles as returned by the event API, and each successful
	 * response replaces the whole list.
	 */
	private ArrayList<ArrayList<GetArticle>> mEventList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_event_list);
		
		initView();
		initData();
	}

	private void initView() {
		this.findViewById(R.id.backrl).setOnClickListener(this);
		mNoData_rl = (RelativeLayout) findViewById(R.id.no_event_rl);
		mEventListView = (XListView) findViewById(R.id.eventList);
		mEventListView.setXListViewListener(this);
		mEventListView.setPullLoadEnable(false);
		mEventListView.setOnItemClickListener(this);
	}

	private void initData() {
		mEventList = new ArrayList<ArrayList<GetArticle>>();
		new GetEventListTask().execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backrl:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;

		default:
			break;
		}
	}
	
	private void onLoad() {
		mEventListView.stopRefresh();
		mEventListView.stopLoadMore();
		mEventListView.setRefreshTime(getString(R.string.updated_just_now));
	}

	@Override
	public void onRefresh() {
		new GetEventListTask().execute();
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		
	}

	
	
	class GetEventListTask extends AsyncTask<String,Integer,ResponseMessage<ArrayList<ArrayList<GetArticle>>>>{

		@Override
		protected void onPreExecute() {
			// Opens a new dialog only when none is showing, so a refresh started during a load
			// does not stack a second one. The field then holds the newest dialog.
			if(dialog == null || !dialog.isShowing()){
				dialog=loadingDialog("");
			}
			super.onPreExecute();
		}
		
		@Override
		protected ResponseMessage<ArrayList<ArrayList<GetArticle>>> doInBackground(String... arg0) {
			return AAPI.getEvent(getToken(),getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(
				ResponseMessage<ArrayList<ArrayList<GetArticle>>> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			if(result == null) {
				showToast(getResources().getString(R.string.api_error));
			} else if(result.Code != 200) {
				showToast(result.Message);
			} else if(result.Data != null) {
				mEventList = result.Data;
				// An empty response leaves the previous adapter and its rows set on the list.
				if (mEventList == null || mEventList.size() <= 0) {
					mNoData_rl.setVisibility(View.VISIBLE);
				}else{
					mNoData_rl.setVisibility(View.GONE);
					// Each response is a new list, so the adapter is built on it each time.
					mAdapter = new EventAdapter(MyEventActivity.this,mEventList);
					mEventListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
			// Clears the pull indicator on every outcome, so a failed refresh does not leave it
			// spinning.
			onLoad();
		}
	}


}
