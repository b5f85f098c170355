/*
 * Stacks the left menu, right menu and center page in one RelativeLayout and slides the center
 * page sideways to reveal a menu. The center must be added after both menus, since later children
 * draw on top. The two flags act as a toggle state: opening one menu clears the other, and the
 * center is animated to 80% of the width or back to 0.
 */
package com.belmetor.c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belmetor.c.fragment.LeftMenuFragment;

/**
 * 三层的侧滑菜单：左菜单、右菜单在下，中间页在上。显示某一侧菜单时中间页向另一侧滑开
 */
public class SlidingMenu extends RelativeLayout {
	/**
	 * 菜单露出的宽度占整个宽度的比例
	 */
	private static final float MENU_RATIO = 0.8f;
	/**
	 * The slide animation length, in milliseconds.
	 */
	private static final int DURATION = 300;
	private View leftView, rightView, centerView;
	private LeftMenuFragment leftFragment;
	/**
	 * At most one of these is true after any show call.
	 */
	private boolean leftVisible, rightVisible;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View view) {
		leftView = view;
		// Menus start hidden and are made visible only when their side is opened.
		view.setVisibility(View.INVISIBLE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRightView(View view) {
		rightView = view;
		view.setVisibility(View.INVISIBLE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		centerView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setLeftFragment(LeftMenuFragment fragment) {
		leftFragment = fragment;
	}

	/**
	 * 显示或收起左菜单；显示时刷新左菜单的头像和昵称
	 */
	public void showLeftView() {
		// A second call while the left menu is open closes it.
		leftVisible = !leftVisible;
		rightVisible = false;
		if (leftVisible) {
			rightView.setVisibility(View.INVISIBLE);
			leftView.setVisibility(View.VISIBLE);
			// The refresh runs only once the fragment has created its view.
			if (leftFragment != null && leftFragment.getView() != null) {
				leftFragment.UserReflesh();
			}
		}
		// For example, with a width of 1000 px the center moves to 800, leaving the left 800 px of
		// the menu visible.
		slideCenter(leftVisible ? getWidth() * MENU_RATIO : 0);
	}

	/**
	 * 显示或收起右菜单
	 */
	public void showRightView() {
		rightVisible = !rightVisible;
		leftVisible = false;
		if (rightVisible) {
			leftView.setVisibility(View.INVISIBLE);
			rightView.setVisibility(View.VISIBLE);
		}
		// The negative offset pushes the center to the left, uncovering the right menu.
		slideCenter(rightVisible ? -getWidth() * MENU_RATIO : 0);
	}

	public boolean isLeftVisible() {
		return leftVisible;
	}

	private void slideCenter(float x) {
		// Only translationX changes, so the center's layout position stays the same and closing
		// simply animates back to 0.
		centerView.animate().translationX(x).setDuration(DURATION);
	}
}
