/*
 * Shows a feedback thread in one row layout. Each row's gravity and bubble come from IsReply:
 * replies sit left on the reply background, and the user's own messages sit right on the send
 * background.
 */
package com.belmetor.c.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.model.WK_Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表：用户的反馈靠右，客服的回复靠左
 */
public class FeedbackAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 before the first load.
	 */
	private List<WK_Feedback> mList = new ArrayList<WK_Feedback>();

	public FeedbackAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 替换全部内容并刷新
	 */
	public void load(List<WK_Feedback> list) {
		// Takes the caller's list as is and redraws at once.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row shares one layout, so any recycled view can be rebound. Gravity and background
		// are set on each bind because a recycled row may last have shown the other side.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_feedback, parent, false);
		}
		WK_Feedback feedback = mList.get(position);
		((LinearLayout) convertView).setGravity(feedback.IsReply ? Gravity.LEFT : Gravity.RIGHT);
		((TextView) convertView.findViewById(R.id.feedback_time)).setText(feedback.CreateTime);
		TextView content = (TextView) convertView.findViewById(R.id.feedback_content);
		content.setText(feedback.Content);
		content.setBackgroundResource(feedback.IsReply ? R.drawable.feedback_reply_bg : R.drawable.feedback_send_bg);
		return convertView;
	}
}
