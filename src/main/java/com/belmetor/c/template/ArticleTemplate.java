/*
 * Turns a chat message that carries a list of articles into a stack of tappable rows inside the
 * holder's article container. initView binds the holder's fields from the row view.
 * handleTemplateMessage then calls parseMessage, which reads the list from the message's
 * "template" attribute, and rebuilds the container's children on every bind. The first article
 * becomes a tall banner with its title laid over the image. Each later one becomes a divider line
 * followed by a row with a small image on the right and a title to its left. Every row opens its
 * link in a web view on tap and opens a context menu on long press.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.activity.WebViewActivity;
import com.belmetor.c.bean.GetArticle;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.ScreenUtils;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ArticleTemplate extends GetAPPTemplate{

	/**
	 * Used as the context for every view built here and to start the web view and context menu
	 * activities.
	 */
	private Activity mActivity;

    public ArticleTemplate(Activity activity) {
        mActivity = activity;
    }

	@Override
	public void initView(View convertView, MessageViewHolder holder) {
		// A null view leaves the holder's fields as they were.
		if (convertView != null) {
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
			holder.ll_article_template = (LinearLayout) convertView.findViewById(R.id.article_template);
		}
	}

	@Override
	public void handleTemplateMessage(MessageViewHolder holder, EMMessage message, final int position) {
		final ArrayList<GetArticle> articleList = parseMessage(message);
		// Clearing first keeps views from a previous bind from piling up when the holder is
		// reused. It runs even when parsing fails, so the container is then left empty.
		holder.ll_article_template.removeAllViewsInLayout();
    	if(articleList != null){
        	int eventItemSize = articleList.size();
        	if(eventItemSize > 0){
            	for(int i = 0; i < articleList.size(); i++){
            		// Index 0 takes the banner layout; every later index takes the compact row
            		// layout.
            		if(i == 0){
              		   RelativeLayout firstItemll = new RelativeLayout(mActivity);
              		   // The banner is full width and 180 dp tall, with 6 dp above it.
              		   RelativeLayout.LayoutParams firstItemParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.Dp2Px(mActivity, 180));
              		   firstItemParams.topMargin = ScreenUtils.Dp2Px(mActivity, 6);
              		   
              		   ImageView firstImageView = new ImageView(mActivity);
              		   // The image fills the banner, inset 2 dp at each side, and FIT_XY stretches
              		   // it to that box without keeping its aspect ratio.
              		   RelativeLayout.LayoutParams subImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
              		   subImageParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 2);
              		   subImageParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 2);
              		   firstImageView.setScaleType(ScaleType.FIT_XY);
              		   firstImageView.setLayoutParams(subImageParams);
              		   firstItemll.addView(firstImageView, subImageParams);
              		   // A placeholder shows while loading and on failure. The image is cached in
              		   // memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
              		   // instead of 4.
              		   DisplayImageOptions orderOptions = new DisplayImageOptions.Builder()
              	 		.showImageOnLoading(R.drawable.icon_event_title_default)
              			.showImageOnFail(R.drawable.icon_event_title_default).cacheInMemory(true)
              			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

              			ImageLoader.getInstance().displayImage(articleList.get(i).imgUrl, firstImageView, orderOptions);  
              			// Copied into finals so each listener keeps this article's link and title.
              			final String url = articleList.get(i).linkUrl;
              			final String title = articleList.get(i).title;
              			firstItemll.setOnClickListener(new View.OnClickListener() {
              	            @Override
              	            public void onClick(View v) {
              	            	Intent intent = new Intent(mActivity, WebViewActivity.class);
              	            	// The web view opens without a title bar or share option, showing
              	            	// the article's link with its title.
              	            	intent.putExtra("isShowTitle", false);
              					intent.putExtra("isShare", false);
              	            	intent.putExtra("url", url);
              	            	intent.putExtra("title", title);
              	            	mActivity.startActivity(intent);
              	            	mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
              	            }
              	        });
              			firstItemll.setOnLongClickListener(new View.OnLongClickListener() {
              	            @Override
              	            public boolean onLongClick(View v) {
              	            	Intent intent = new Intent(mActivity, ContextMenu.class);
              	            	// The context menu gets the list position and the TXT type
              	            	// ordinal. Request code 3 routes its result back to the activity's
              	            	// onActivityResult.
              	            	intent.putExtra("position", position);
              	            	intent.putExtra("type", EMMessage.Type.TXT.ordinal());
              	            	mActivity.startActivityForResult(intent,3);
              	                // Returning true consumes the long press so no click follows it.
              	                return true;
              	            }
              	        });
              			TextView firstTitleText = new TextView(mActivity);
              			RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
              			// Aligned to the banner's bottom, so the title lies over the lower edge of
              			// the image on a translucent background. It is kept to one line with an
              			// ellipsis at the end.
              			titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
               			titleTextParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 2);
               			titleTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 2);
              			firstTitleText.setLayoutParams(titleTextParams);
              			// The banner title gets id 1000, since i is 0 here.
              			firstTitleText.setId(i + 1000);
              			// Padding is 20 raw pixels, not dp, unlike the dp-scaled margins around
              			// it.
              			firstTitleText.setPadding(20, 20, 20, 20);
              			firstTitleText.setSingleLine();
              			firstTitleText.setBackgroundResource(R.color.transparent2);
              			firstTitleText.setEllipsize(TruncateAt.END);
              			firstTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
              			firstTitleText.setTextColor(Color.WHITE);
              			firstTitleText.setText(articleList.get(i).title);
              			firstItemll.addView(firstTitleText, titleTextParams);
              			holder.ll_article_template.addView(firstItemll, firstItemParams);
            		}else{
            			// Each later article starts with a full-width 1 px divider set 8 dp below
            			// the item above it.
            			ImageView line = new ImageView(mActivity);
            			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            			lineParams.topMargin = ScreenUtils.Dp2Px(mActivity, 8);
            			line.setLayoutParams(lineParams);
            			line.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
            			line.setId(i + 100);
            			line.setBackgroundResource(R.drawable.line);
            			holder.ll_article_template.addView(line, lineParams);
               		   
            			RelativeLayout subItemll = new RelativeLayout(mActivity);
               		   RelativeLayout.LayoutParams subItemParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
               		   // The row's height wraps its content, and the row sits 8 dp below the
               		   // divider.
               		   subItemParams.topMargin = ScreenUtils.Dp2Px(mActivity, 8);
               		   subItemll.setLayoutParams(subItemParams);
               		   subItemll.setPadding(0, ScreenUtils.Dp2Px(mActivity, 8), 0, -ScreenUtils.Dp2Px(mActivity, 8));

               		   ImageView subImageView = new ImageView(mActivity);
               		   // The thumbnail is a fixed 50 dp square pinned to the right edge and
               		   // centred vertically.
               		   RelativeLayout.LayoutParams subImageParams = new RelativeLayout.LayoutParams(ScreenUtils.Dp2Px(mActivity, 50), ScreenUtils.Dp2Px(mActivity, 50));
               		   subImageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
               		   subImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
               		   subImageParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 2);
               		   subImageView.setLayoutParams(subImageParams);
               		   // The id lets the title be placed LEFT_OF this image. It is i+1000, so the
               		   // second article's image gets 1001, which is unique within its row.
               		   subImageView.setId(i + 1000);
               		   subImageView.setScaleType(ScaleType.FIT_XY);
               		   subItemll.addView(subImageView, subImageParams);
               		   holder.ll_article_template.addView(subItemll);
               		   // Uses the same caching and decoding as the banner image, but with the
               		   // smaller row placeholder.
               		   DisplayImageOptions orderOptions = new DisplayImageOptions.Builder()
                	 		.showImageOnLoading(R.drawable.icon_event_sub_default)
                			.showImageOnFail(R.drawable.icon_event_sub_default).cacheInMemory(true)
                			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
               		   ImageLoader.getInstance().displayImage(articleList.get(i).imgUrl, subImageView, orderOptions);
               				 		
               		   TextView subTitleText = new TextView(mActivity);
               		   RelativeLayout.LayoutParams subTextParams = new RelativeLayout.LayoutParams(ScreenUtils.Dp2Px(mActivity, -2), LayoutParams.WRAP_CONTENT);
               		   // Anchored between the row's left edge and the image, so a long title never
               		   // runs under the thumbnail. It wraps to at most two lines, then ends in an
               		   // ellipsis.
               		   subTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
               		   subTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
               		   subTextParams.addRule(RelativeLayout.LEFT_OF, subImageView.getId());
               		   subTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 2);
               		   subTextParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 2);
               		   subTitleText.setMaxLines(2);
               		   subTitleText.setEllipsize(TruncateAt.END);
               		   subTitleText.setTextColor(mActivity.getResources().getColor(R.color.order_detail_color));
               		   subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
               		   subTitleText.setText(articleList.get(i).title);
               		   subItemll.addView(subTitleText, subTextParams);
               		   
               		   // Same capture and navigation as the banner, so a tap anywhere in the row
               		   // opens that article.
               		   final String url = articleList.get(i).linkUrl;
               		   final String title = articleList.get(i).title;
               		   subItemll.setOnClickListener(new View.OnClickListener() {
                   	        @Override
                   	        public void onClick(View v) {
                   	           	Intent intent = new Intent(mActivity, WebViewActivity.class);
                   	           	intent.putExtra("isShowTitle", false);
                   					intent.putExtra("isShare", false);
                   	           	intent.putExtra("url", url);
                   	           	intent.putExtra("title", title);
                   	           	mActivity.startActivity(intent);
                   	           	mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                   	        }
                   	    });
               		  // Long press behaves exactly as on the banner.
               		  subItemll.setOnLongClickListener(new View.OnLongClickListener() {
                   	            @Override
                   	            public boolean onLongClick(View v) {
                   	            	Intent intent = new Intent(mActivity, ContextMenu.class);
                   	            	intent.putExtra("position", position);
                   	            	intent.putExtra("type", EMMessage.Type.TXT.ordinal());
                   	            	mActivity.startActivityForResult(intent,3);
                   	                return true;
                   	            }
                   	        });
            		}
            	}
        	}
	    }
    }


	/**
	 * Returns null unless the attribute, its Content and both parses all succeed, so the caller
	 * must check for null.
	 */
	@Override
    protected ArrayList<GetArticle> parseMessage(EMMessage message) {
    	 ArrayList<GetArticle> articleList = null;
         try {
             // The attribute holds a JSON template whose Content field is itself a JSON string.
             // That inner object's "msgs" array becomes the article list, so the data is decoded
             // twice.
             String templateStr = message.getStringAttribute("template");
             if (!(StringUtility.isNullOrEmpty(templateStr)))
             {
                 
                 GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>(){});
                 String content = temp.Content;
                 if(!(StringUtility.isNullOrEmpty(content))){
             		 // Content is parsed as an object, then its "msgs" array is turned back into
             		 // text so fastjson can bind it to a typed list of GetArticle.
             		 JSONObject json = (JSONObject) JSONObject.parse(content);
                	 if(json != null){  
                		 String msgs = json.getJSONArray("msgs").toJSONString();

                		 articleList = JSON.parseObject(msgs, new TypeReference<ArrayList<GetArticle>>(){});
                		 
                	 }
                 }

             }
         } catch (HyphenateException | JSONException e) {
             // A missing attribute or malformed JSON gives null.
             e.printStackTrace();
         }
         // An empty "msgs" array yields an empty list, which the caller's size check treats like
         // null, so nothing is shown.
         return articleList;
    }
	
}
