/*
 * Shows the user's favourites in an XListView, 20 per page. Pull-to-refresh resets pageNum to 1
 * and replaces the list, while load-more advances pageNum and appends. Both run
 * GetCollectListTask, whose onPostExecute merges result.Data into mCollectList, toggles the
 * empty-state view and stops the list's indicators. Tapping an item opens WebViewActivity on a
 * detail URL with share text. A long press asks for confirmation, then passes the item to the
 * adapter's refreshList and its id to CollectDeleteTask.
 */
package com.belmetor.c.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belmetor.c.R;
import com.belmetor.c.adapter.CollectAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCollect;
import com.belmetor.c.task.CollectDeleteTask;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.XListView;

import java.util.ArrayList;

/**
 * 个人中心收藏列表
 * 
 * 
 */
public class MyCollectListActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Context mContext;
	private XListView mCollectListView;
	private ArrayList<GetCollect> mCollectList;
	private CollectAdapter mAdapter;
	/**
	 * isLoadMore chooses between appending to and replacing mCollectList. isReload limits the
	 * loading dialog to the first request.
	 */
	private boolean isLoadMore, isReload;
	/**
	 * Page numbers start at 1, and pageSize is sent with every request.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private Dialog dialog;
	private RelativeLayout mNoCollect_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		mContext = this;
		initView();
		initData();

	}

	private void initView() {
		findViewById(R.id.backrl).setOnClickListener(this);
		mNoCollect_rl = (RelativeLayout) findViewById(R.id.no_collect_rl);
		mCollectListView = (XListView) findViewById(R.id.collectList);
		mCollectListView.setXListViewListener(this);
		mCollectListView.setPullLoadEnable(true);
		mCollectListView.setOnItemClickListener(this);
		mCollectListView.setOnItemLongClickListener(this);

	}

	private void initData() {
		mCollectList = new ArrayList<GetCollect>();
		isLoadMore = false;
		isReload = false;
		new GetCollectListTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isLoadMore = false;
		pageNum = 1;
		new GetCollectListTask().execute();
	}

	@Override
	public void onLoadMore() {
		// pageNum is advanced before the request and stepped back if the request fails.
		pageNum = pageNum + 1;
		isLoadMore = true;
		new GetCollectListTask().execute();
	}

	/**
	 * Called after every response, success or failure, so the refresh header and load-more footer
	 * never stay spinning.
	 */
	private void onLoad() {
		mCollectListView.stopRefresh();
		mCollectListView.stopLoadMore();
		mCollectListView.setRefreshTime(getString(R.string.updated_just_now));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		// Checks the network before reading the item; a null item or an empty URL opens nothing.
		if (checkNetwork()) {
			GetCollect collect = (GetCollect) parent.getAdapter().getItem(
					position);
			if (collect != null) {
				String url = AAPI.getCollectDetailUrl(collect.id, getToken());
				if (!StringUtility.isNullOrEmpty(url)) {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("isShowTitle", true);
					intent.putExtra("url", url);
					intent.putExtra("title", getString(R.string.my_collect));
					intent.putExtra("isShare", true);

					intent.putExtra("shareTitle", collect.shareTitle);
					intent.putExtra("shareDesc", collect.shareDesc);

					startActivity(intent);
				}
			}
		} else {
			showToast(getString(R.string.network_unavailable));
		}

	}

	class GetCollectListTask extends
			AsyncTask<String, Integer, ResponseMessage<ArrayList<GetCollect>>> {

		@Override
		protected void onPreExecute() {
			// Only initData clears isReload, and it runs once from onCreate, so only the first
			// request shows the loading dialog; later refreshes rely on the list's own indicators.
			if (!isReload) {
				isReload = true;
				if (dialog == null || !dialog.isShowing()) {
					dialog = loadingDialog("");
				}
			}
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<ArrayList<GetCollect>> doInBackground(
				String... arg0) {
			// pageNum is read in the background, so it reflects the value set just before execute.
			return AAPI.getCollectList(getToken(), pageNum, pageSize, getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(
				ResponseMessage<ArrayList<GetCollect>> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed page is asked for again by the next load-more.
			if (isLoadMore && (result == null || result.Code != 200)) {
				pageNum--;
			}
			if (result == null) {
				showToast(getResources().getString(R.string.api_error));
			} else {
				if (result.Code != 200) {
					showToast(result.Message);
				} else {
					if (result.Data != null) {

						// A refresh empties the list before the merge, while a load-more keeps it.
						if (!isLoadMore && mCollectList != null) {
							mCollectList.clear();
						}
						// The first successful response makes result.Data itself the backing list
						// of the adapter. Later pages are appended to that list, so a second page
						// of 20 grows it from 20 to 40.
						if (mAdapter == null) {
							mCollectList = result.Data;
							mAdapter = new CollectAdapter(mContext,
									mCollectList);
							mCollectListView.setAdapter(mAdapter);
						} else {
							mCollectList.addAll(result.Data);
						}
						// The empty view shows only when the merged list has no items; a response
						// with null Data changes nothing on screen.
						if (mCollectList == null || mCollectList.size() == 0) {
							mNoCollect_rl.setVisibility(View.VISIBLE);
						} else {
							mNoCollect_rl.setVisibility(View.GONE);
						}

						mAdapter.refreshList(mCollectList);
						mAdapter.notifyDataSetChanged();
					}
				}

			}
			onLoad();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1,
			int position, long arg3) {
		final GetCollect collect = (GetCollect) parent.getAdapter().getItem(
				position);

		if (collect != null) {
			deleteDialog(collect);
		}
		// Returning true consumes the long press, so the item click does not also open the detail
		// page.
		return true;
	}

	private void deleteDialog(final GetCollect collect) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.prompt);
		builder.setMessage(mContext.getString(R.string.delete_collect_confirm));
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The adapter gets the item before the server delete starts, and the
						// task's outcome is not awaited here.
						mAdapter.refreshList(collect);
						new CollectDeleteTask(mContext).execute(collect.id);

					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
