/*
 * Left side menu showing the signed-in user's nickname and avatar. Both are read from preferences
 * stored under keys prefixed by the current token. The view is filled once the activity is
 * created, and again on each UserReflesh call.
 */
package com.belmetor.c.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 左侧菜单：当前用户的头像和昵称
 */
public class LeftMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_left_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserReflesh();
	}

	/**
	 * 刷新用户头像和名字（本地缓存中当前token的头像和昵称）；界面还没创建时不做任何事
	 */
	public void UserReflesh() {
		View view = getView();
		if (view == null) {
			return;
		}
		String token = CommonUtils.getToken(getActivity());
		((TextView) view.findViewById(R.id.left_nick)).setText(PreferenceUtil.getPrefString(getActivity(), token + "userNick", ""));
		ImageView avatar = (ImageView) view.findViewById(R.id.left_avatar);
		String url = PreferenceUtil.getPrefString(getActivity(), token + "userAvator", "");
		// An empty URL shows the bundled default avatar, which also replaces any image loaded
		// earlier.
		if (url.length() > 0) {
			ImageLoader.getInstance().displayImage(url, avatar);
		} else {
			avatar.setImageResource(R.drawable.mini_avatar_shadow);
		}
	}
}
