/*
 * Middle screen of the main frame. Its two buttons open the side menus through MainIndexActivity,
 * and a label shows how many new messages have arrived. The count is a field that each chat event
 * raises by one on the UI thread. onResume resets it to zero when the static loginChanged flag is
 * set, and showNewMessageCount redraws it whenever a view exists.
 */
package com.belmetor.c.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.MainIndexActivity;
import com.easemob.EMNotifierEvent;

/**
 * 主框架的中间页：两侧菜单的按钮和收到的新消息数
 */
public class CenterFragment extends Fragment implements View.OnClickListener {
	/**
	 * 登录状态；登录页在登录成功时置为true
	 */
	public static boolean loggedIn = false;
	/**
	 * 登录用户变了（退出登录后）；下次显示时清空新消息数
	 */
	public static boolean loginChanged = false;
	private View leftMenu, rightMenu;
	private TextView newMessageText;
	private int newMessageCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_center, container, false);
		leftMenu = view.findViewById(R.id.center_left_menu);
		rightMenu = view.findViewById(R.id.center_right_menu);
		newMessageText = (TextView) view.findViewById(R.id.center_new_message);
		leftMenu.setOnClickListener(this);
		rightMenu.setOnClickListener(this);
		// The count is a field, so a rebuilt view shows the value gathered so far.
		showNewMessageCount();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loginChanged) {
			// The flag is cleared first, so the reset happens once per login change.
			loginChanged = false;
			newMessageCount = 0;
			showNewMessageCount();
		}
	}

	@Override
	public void onClick(View v) {
		MainIndexActivity activity = (MainIndexActivity) getActivity();
		// Any clicked view other than the left button opens the right menu.
		if (v == leftMenu) {
			activity.showLeft();
		} else {
			activity.showRight();
		}
	}

	/**
	 * 左菜单打开时屏蔽右菜单按钮
	 */
	public void setMenuClickable(boolean clickable) {
		// Needs onCreateView to have run, because rightMenu is set there.
		rightMenu.setClickable(clickable);
	}

	/**
	 * 收到新消息或离线消息
	 */
	public void onEvent(EMNotifierEvent event) {
		Activity activity = getActivity();
		// A detached fragment has no activity to post to, so this event is not counted.
		if (activity == null) {
			return;
		}
		// Events may arrive off the main thread, so the count and label are changed only on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newMessageCount++;
				showNewMessageCount();
			}
		});
	}

	private void showNewMessageCount() {
		// Without a view there is nothing to redraw; the count keeps its value for the next
		// redraw.
		if (newMessageText != null) {
			newMessageText.setText(getString(R.string.new_message_count, newMessageCount));
		}
	}
}
