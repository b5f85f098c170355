/*
 * Shows candidate nicknames for UserInfoCompleteActivity and highlights any entry equal to the one
 * stored under the "currentNick" preference, using a blue background and the selected text colour.
 * Tapping a nickname passes it to the activity's setNickText, saves it as the new "currentNick"
 * and redraws the list, so the highlight moves to it.
 */
package com.belmetor.c.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.UserInfoCompleteActivity;
import com.belmetor.c.utility.PreferenceUtil;

import java.util.ArrayList;

/**
 * 昵称适配器
 * 
 */
public class NickNameAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private UserInfoCompleteActivity mActivity;
	private ArrayList<String> mNickList;

	public NickNameAdapter(UserInfoCompleteActivity context, ArrayList<String> nickList) {
		this.mActivity = context;
		this.mNickList = nickList;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * 刷新列表
	 * 
	 * @param nickList
	 */
	public void refreshNickList(ArrayList<String> nickList) {
		// Copies the new items into the existing list object instead of adopting the caller's
		// list.
		mNickList.clear();
		mNickList.addAll(nickList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNickList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNickList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mNickList != null && mNickList.size() != 0) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.nicklist_item, null);
				holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
				holder.nick_rl = (RelativeLayout)convertView.findViewById(R.id.nick_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Read on every bind, so a choice saved by a click shows on the next redraw.
			final String currentNick = PreferenceUtil.getPrefString(mActivity, "currentNick",
                    "");
			if (currentNick.equals(mNickList.get(position))) {
				holder.nickName.setTextColor(mActivity.getResources().getColor(R.color.nick_selecte_color));
				holder.nick_rl.setBackgroundResource(R.drawable.nickname_bg_blue);
			} else {
				holder.nickName.setTextColor(mActivity.getResources().getColor(R.color.gray));
				holder.nick_rl.setBackgroundResource(R.drawable.nickname_bg);
			}
			
			holder.nickName.setText(mNickList.get(position));
			// position is final so the listener reads the entry this row was bound to; a recycled
			// row gets a new listener on each bind.
			holder.nick_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.setNickText(mNickList.get(position));
					PreferenceUtil.setPrefString(mActivity, "currentNick", mNickList.get(position));
	                // Redraws so the old selection loses its highlight and the new one gains it.
	                notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * Lookups for one nicklist_item row; nick_rl is the view with id nick_bg.
	 */
	class ViewHolder {
		TextView nickName;
		RelativeLayout nick_rl;
	}
}
