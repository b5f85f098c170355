/*
 * Renders each list position as a block of articles built in code. The first article becomes a
 * 180dp banner image with its title over the bottom edge. Each later article becomes a divider
 * followed by a row with a two-line title on the left and a 50dp thumbnail on the right. Every
 * bind clears the recycled container and rebuilds all children, so a row's look depends only on
 * the article list at that position. Tapping a banner or row opens WebViewActivity on that
 * article's linkUrl with sharing off.
 */
package com.belmetor.c.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.WebViewActivity;
import com.belmetor.c.bean.GetArticle;
import com.belmetor.c.utility.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动适配器
 * 
 */
public class EventAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * One entry per list row; each inner list holds the articles drawn in that row, in order.
	 */
	private ArrayList<ArrayList<GetArticle>> mEventList;

	public EventAdapter(Activity context, ArrayList<ArrayList<GetArticle>> eventList) {
		this.mActivity = context;
		this.mEventList = eventList;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mEventList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mEventList != null && mEventList.size() != 0) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_event, null);
                holder.event_ll = (LinearLayout)convertView.findViewById(R.id.event_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ArrayList<GetArticle> eventItemList = mEventList.get(position);
            // A recycled row still holds the previous position's article views, so all children
            // are removed before rebuilding; a null or empty inner list leaves the block empty.
            holder.event_ll.removeAllViewsInLayout();
			
			if (eventItemList != null) {
                int eventItemSize = eventItemList.size();
				
				if (eventItemSize > 0) {
					for (int i = 0; i < eventItemList.size(); i++) {
						// Copied into a final local on each pass so each click listener opens its
						// own article's link rather than the last one's.
						final String url = eventItemList.get(i).linkUrl;
						
						// Only index 0 gets the banner layout; three articles give one banner and
						// two divider-plus-row pairs.
						if (i == 0) {
							// first 图像 + title
							RelativeLayout firstItemll = new RelativeLayout(mActivity);
							// The banner is 180dp tall with 12dp margins on the top and both
							// sides, and the image inside repeats those 12dp margins.
							RelativeLayout.LayoutParams firstItemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.Dp2Px(mActivity, 180));
							firstItemParams.topMargin = ScreenUtils.Dp2Px(mActivity, 12);
							firstItemParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 12);
							firstItemParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 12);
							
							ImageView firstImageView = new ImageView(mActivity);
							RelativeLayout.LayoutParams subImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							subImageParams.topMargin = ScreenUtils.Dp2Px(mActivity, 12);
							subImageParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 12);
							subImageParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 12);
							// FIT_XY stretches the picture to fill the box, ignoring its aspect
							// ratio.
							firstImageView.setScaleType(ImageView.ScaleType.FIT_XY);
							firstImageView.setLayoutParams(subImageParams);
							
							firstItemll.addView(firstImageView, subImageParams);
							
							DisplayImageOptions orderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_event_title_default).showImageOnFail(R.drawable.icon_event_title_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
							
                            ImageLoader.getInstance().displayImage(eventItemList.get(i).imgUrl, firstImageView, orderOptions);
							
							firstItemll.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Banner clicks pass isShowTitle false and no title extra.
									final Intent intent = new Intent(mActivity, WebViewActivity.class);
									intent.putExtra("isShowTitle", false);
                                    intent.putExtra("isShare", false);
									intent.putExtra("url", url);
									
								    mActivity.startActivity(intent);
								}
							});
							
							TextView firstTitleText = new TextView(mActivity);
							RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							// Pinned to the bottom of the banner, so the title sits over the image
							// on the transparent2 background, cut to one line with a trailing
							// ellipsis.
							titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							titleTextParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 12);
							titleTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 12);
							firstTitleText.setLayoutParams(titleTextParams);
							// Ids are i + 1000 for the banner title and i + 100 for divider lines.
							firstTitleText.setId(i + 1000);
							firstTitleText.setPadding(20, 20, 20, 20);
							firstTitleText.setSingleLine();
							firstTitleText.setBackgroundResource(R.color.transparent2); 
							firstTitleText.setEllipsize(TextUtils.TruncateAt.END);
							firstTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
							firstTitleText.setTextColor(Color.WHITE);
							firstTitleText.setText(eventItemList.get(i).title);
							firstItemll.addView(firstTitleText, titleTextParams);
							
							holder.event_ll.addView(firstItemll, firstItemParams);
						} else {
						    ImageView line = new ImageView(mActivity);
				            // One-pixel-high divider with a 12dp gap above it, drawn from the line
				            // drawable.
				            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				            lineParams.topMargin = ScreenUtils.Dp2Px(mActivity, 12);
				            line.setLayoutParams(lineParams);
				            line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				            line.setId(i + 100);
				            line.setBackgroundResource(R.drawable.line);
				            holder.event_ll.addView(line, lineParams);
				            
							RelativeLayout subItemll = new RelativeLayout(mActivity);
							RelativeLayout.LayoutParams subItemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							subItemParams.topMargin = ScreenUtils.Dp2Px(mActivity, 12);
							subItemll.setLayoutParams(subItemParams);
							subItemll.setPadding(0, 20, 0, 20);
							
							TextView subTitleText = new TextView(mActivity);
							// The title is fixed at 240dp wide and up to two lines, leaving the
							// right side for the thumbnail.
							RelativeLayout.LayoutParams subTextParams = new RelativeLayout.LayoutParams(ScreenUtils.Dp2Px(mActivity, 240), ViewGroup.LayoutParams.WRAP_CONTENT);
							subTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            subTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 12);
							subTitleText.setMaxLines(2);
							subTitleText.setEllipsize(TextUtils.TruncateAt.END);
							subTitleText.setTextColor(mActivity.getResources().getColor(R.color.order_detail_color));
							subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							subTitleText.setText(eventItemList.get(i).title);
							subItemll.addView(subTitleText, subTextParams);
							
							ImageView subImageView = new ImageView(mActivity);
							// A 50dp square thumbnail, aligned to the right edge with a 12dp
							// margin and centred vertically.
							RelativeLayout.LayoutParams subImageViewParams = new RelativeLayout.LayoutParams(ScreenUtils.Dp2Px(mActivity, 50), ScreenUtils.Dp2Px(mActivity, 50));
							subImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            subImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            subImageViewParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 12);
                            subImageView.setLayoutParams(subImageViewParams);
                            subImageView.setScaleType(ImageView.ScaleType.FIT_XY);
							subItemll.addView(subImageView, subImageViewParams);
							
							holder.event_ll.addView(subItemll);
							
							DisplayImageOptions orderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_event_sub_default).showImageOnFail(R.drawable.icon_event_sub_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
							
                            ImageLoader.getInstance().displayImage(eventItemList.get(i).imgUrl, subImageView, orderOptions);
							
							// Captured like url, so the web page opens with this row's own title.
							final String title = eventItemList.get(i).title;
							subItemll.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									final Intent intent = new Intent(mActivity, WebViewActivity.class);
									intent.putExtra("title", title);
									intent.putExtra("isShare", false);
									intent.putExtra("url", url);
									
								    mActivity.startActivity(intent);
								}
							});
						}
					}
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout event_ll;
	}
}
