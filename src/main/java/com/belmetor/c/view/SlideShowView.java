/*
 * Shows a set of drawable pictures in a ViewPager and steps to the next page on a timer, wrapping
 * to the first. The pages are ImageViews built once in setData and kept in a list that the adapter
 * adds and removes. The timer starts only after setData and stops when the view leaves the window.
 */
package com.belmetor.c.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 轮播图: pages through the given pictures, moving on by itself every few seconds.
 */
public class SlideShowView extends FrameLayout {

	/**
	 * The delay between slides, in milliseconds.
	 */
	private static final int SLIDE_INTERVAL = 4000;

	private ViewPager viewPager;
	private ArrayList<ImageView> pages = new ArrayList<ImageView>();

	private final Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 0) {
				// The next index wraps around: with three pages, index 2 moves to 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
			}
			// The runnable posts itself again every time, so the cycle goes on even while the list
			// is empty.
			postDelayed(this, SLIDE_INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置轮播图片
	 * 
	 * @param context
	 * @param images drawable ids
	 */
	public void setData(Context context, ArrayList<Integer> images) {
		// Each call replaces the previous pictures instead of adding to them.
		pages.clear();
		for (Integer id : images) {
			ImageView page = new ImageView(context);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setImageResource(id);
			pages.add(page);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same ImageView instances from the list are added back each time, so a page
				// keeps its image between visits.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Removing before posting keeps one timer at most; repeated calls would otherwise stack
		// runnables and quicken the slides.
		removeCallbacks(slideRunnable);
		postDelayed(slideRunnable, SLIDE_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping here ends the self-posting loop once the view is off screen.
		removeCallbacks(slideRunnable);
		super.onDetachedFromWindow();
	}
}
