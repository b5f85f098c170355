/*
 * Shows a welcome message with a title, text and picture in a chat row. initView stores the row's
 * views in the MessageViewHolder. handleTemplateMessage then takes the GetWelcome from
 * parseMessage and fills those views. Unlike UrlTemplate, an empty title or text hides nothing and
 * clears nothing.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.bean.GetWelcome;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelcomeTemplate extends GetAPPTemplate {
	private Activity mActivity;

	public WelcomeTemplate(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initView(View convertView, final MessageViewHolder holder) {
		// With a null view the holder is left unchanged.
		if (convertView != null) {
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_userhead);

			holder.welcome_title = (TextView) convertView.findViewById(R.id.welcome_title);
			holder.welcome_content = (TextView) convertView.findViewById(R.id.welcome_content);
			holder.welcome_image = (ImageView) convertView.findViewById(R.id.welcome_image);
		}
	}

	@Override
	public void handleTemplateMessage(final MessageViewHolder holder, final EMMessage message,
			final int position) {
		// Null means nothing in the row is touched.
		GetWelcome welcomeObj = parseMessage(message);
		if (welcomeObj != null) {
			// An empty title or content leaves the TextView's current text in place, either from
			// the layout or from the message the row showed before.
			if (!StringUtility.isNullOrEmpty(welcomeObj.title)) {
				holder.welcome_title.setText(welcomeObj.title);
			}
			if (!StringUtility.isNullOrEmpty(welcomeObj.content)) {
				holder.welcome_content.setText(welcomeObj.content);
			}
			if (!StringUtility.isNullOrEmpty(welcomeObj.imageUrl)) {
				// The welcome icon stands in while loading and after a failure; pictures are
				// cached in memory and on disk and decoded as RGB_565.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.icon_welcome_image).showImageOnFail(R.drawable.icon_welcome_image)
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				// A background placeholder set by the else branch on an earlier bind stays, with
				// the loaded bitmap drawn over it.
				ImageLoader.getInstance().displayImage(welcomeObj.imageUrl, holder.welcome_image, options);
			} else {
				// Without a URL the placeholder shows as the background: a load still running for
				// a reused row is cancelled and the image it showed is cleared.
				holder.welcome_image.setBackgroundResource(R.drawable.icon_welcome_image);
				ImageLoader.getInstance().cancelDisplayTask(holder.welcome_image);
				// With the image cleared, only the background placeholder is visible.
				holder.welcome_image.setImageDrawable(null);
			}
		}
	}

	/**
	 * Same two-step parse as UrlTemplate, into GetWelcome. Returns null when the attribute is
	 * missing or empty, when Content is empty, or on malformed JSON.
	 */
	@Override
	protected GetWelcome parseMessage(EMMessage message) {
		GetWelcome welcomeObj = null;

		try {
			String templateStr = message.getStringAttribute("template");
			if (!StringUtility.isNullOrEmpty(templateStr)) {
				GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>() {
				});

				// Missing Content leaves this null and the second parse is skipped, so the method
				// returns null.
				String content = temp.Content;
				if (!StringUtility.isNullOrEmpty(content)) {
					welcomeObj = JSON.parseObject(content, new TypeReference<GetWelcome>() {
					});
				}
			}
		} catch (HyphenateException | JSONException e) {
			// Only the stack trace is printed; the caller gets null.
			e.printStackTrace();
		}

		return welcomeObj;
	}
}
