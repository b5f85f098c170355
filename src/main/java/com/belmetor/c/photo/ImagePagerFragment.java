/*
 * Shows chat pictures full screen in a pager with a "current/total" indicator. Arguments give the
 * list of URLs or local paths and the start index; missing arguments give an empty list and index
 * 0. Every page is an ImageView loaded through ImageLoader, and tapping any page closes the host
 * activity.
 */
package com.belmetor.c.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏查看聊天图片，左右翻页；参数 "image_urls"（网址或本地路径）与 "iamge_position"
 */
public class ImagePagerFragment extends Fragment {

	private ArrayList<String> mUrls;
	private TextView mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
		Bundle args = getArguments();
		// Without arguments or without "image_urls" the list is empty, so the pager has no pages.
		mUrls = args == null ? null : args.getStringArrayList("image_urls");
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		// The key is read exactly as "iamge_position", so callers must put the index under that
		// spelling.
		int position = args == null ? 0 : args.getInt("iamge_position", 0);
		mIndicator = (TextView) view.findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(position);
		// The listener only reports page changes, so the indicator for the starting page is set
		// here.
		showIndicator(position);
		return view;
	}

	private void showIndicator(int position) {
		// For example, position 0 of three URLs reads "1/3".
		mIndicator.setText((position + 1) + "/" + mUrls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built fresh for each position rather than kept in a list, and destroyItem
			// drops them when they leave the pager's range.
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any tap on a picture ends the whole activity, not just this fragment.
					getActivity().finish();
				}
			});
			String url = mUrls.get(position);
			// 发送的图片是本地路径
			if (url.startsWith("/")) {
				url = "file://" + url;
			}
			ImageLoader.getInstance().displayImage(url, imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
