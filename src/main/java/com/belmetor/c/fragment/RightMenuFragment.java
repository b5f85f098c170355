/*
 * Right side menu: inflates its fixed layout and has no behaviour of its own.
 */
package com.belmetor.c.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmetor.c.R;

/**
 * 右侧菜单
 */
public class RightMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_right_menu, container, false);
	}
}
