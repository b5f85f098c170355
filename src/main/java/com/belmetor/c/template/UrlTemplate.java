/*
 * Shows a chat message that carries a link preview. initView looks up the row's views once and
 * stores them in the MessageViewHolder. handleTemplateMessage then takes the bean from
 * parseMessage, fills or hides each preview field, loads the preview picture and wires tap and
 * long-press handlers. initView must have filled the holder first, since handleTemplateMessage
 * uses its fields without null checks.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.bean.GetUrlBean;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.Res;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UrlTemplate extends GetAPPTemplate {
	/**
	 * Starts both the VIEW intent on tap and the ContextMenu activity on long press, so results
	 * with request code 3 come back to this Activity.
	 */
	private Activity mActivity;

	public UrlTemplate(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initView(View convertView, final MessageViewHolder holder) {
		// With a null view the holder is left unchanged.
		if (convertView != null) {
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_userhead);

			holder.url_title = (TextView) convertView.findViewById(R.id.url_title);
			holder.url_desc = (TextView) convertView.findViewById(R.id.url_desc);
			holder.url_rank = (TextView) convertView.findViewById(R.id.url_rank);
			holder.url_price = (TextView) convertView.findViewById(R.id.url_price);
			holder.url_logo_name = (TextView) convertView.findViewById(R.id.url_logo_name);
			holder.url_logo_image = (ImageView) convertView.findViewById(R.id.url_icon_logo);
			holder.url_image = (ImageView) convertView.findViewById(R.id.url_image);
			holder.url_up = (RelativeLayout) convertView.findViewById(R.id.url_up);
		}
	}

	@Override
	public void handleTemplateMessage(final MessageViewHolder holder, final EMMessage message,
                                      final int position) {
		// When parsing yields null the whole block is skipped, so the row keeps the texts and
		// listeners it had before.
		GetUrlBean urlBean = parseMessage(message);
		// The cast requires a text body; this text, not any field of the parsed bean, is what a
		// tap opens.
		final String urlStr = ((EMTextMessageBody) message.getBody()).getMessage();
		if (urlBean != null) {
			// Title, description, rank and price follow one rule: shown with the value when
			// non-empty, set to GONE otherwise, so the card shrinks and no old text stays on a
			// reused row.
			if (!StringUtility.isNullOrEmpty(urlBean.getTitle())) {
				holder.url_title.setVisibility(View.VISIBLE);
				holder.url_title.setText(urlBean.getTitle());
			} else {
				holder.url_title.setVisibility(View.GONE);
			}
			if (!StringUtility.isNullOrEmpty(urlBean.getDescription())) {
				holder.url_desc.setVisibility(View.VISIBLE);
				holder.url_desc.setText(urlBean.getDescription());
			} else {
				holder.url_desc.setVisibility(View.GONE);
			}
			if (!StringUtility.isNullOrEmpty(urlBean.getRank())) {
				holder.url_rank.setVisibility(View.VISIBLE);
				holder.url_rank.setText(urlBean.getRank());
			} else {
				holder.url_rank.setVisibility(View.GONE);
			}
			if (!StringUtility.isNullOrEmpty(urlBean.getPrice())) {
				holder.url_price.setVisibility(View.VISIBLE);
				holder.url_price.setText(
						urlBean.getPrice());
			} else {
				holder.url_price.setVisibility(View.GONE);
			}
			// Logo name and logo image are cleared when absent, so a reused row shows none of
			// another message's logo.
			if (!StringUtility.isNullOrEmpty(urlBean.getLogoName())) {
				// The stored logo name and logo resource are looked up through Res.getString and
				// Res.getDrawableID instead of being shown as given.
				holder.url_logo_name.setText(Res.getString(urlBean.getLogoName()));
			} else {
				holder.url_logo_name.setText("");
			}
			if (!StringUtility.isNullOrEmpty(urlBean.getLogoRes())) {
				holder.url_logo_image.setBackgroundResource(Res.getDrawableID(urlBean.getLogoRes()));
			} else {
				// Resource id 0 removes the background.
				holder.url_logo_image.setBackgroundResource(0);
			}
			String url = urlBean.getImageUrl();
			if (!StringUtility.isNullOrEmpty(url)) {
				// Loading and failed images both show the default URL icon; pictures are cached in
				// memory and on disk and decoded as RGB_565, two bytes per pixel with no alpha.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.icon_url_image_default)
						.showImageOnFail(R.drawable.icon_url_image_default).cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				ImageLoader.getInstance().displayImage(url, holder.url_image, options);
			} else {
				// A reused row drops the picture of its previous message.
				ImageLoader.getInstance().cancelDisplayTask(holder.url_image);
				holder.url_image.setImageResource(R.drawable.icon_url_image_default);
			}
			if (!StringUtility.isNullOrEmpty(urlStr)) {
				// The tap listener is only attached when the body text is non-empty, and removed
				// otherwise. The text is handed to the system as a VIEW intent, so the browser or
				// another app decides how to open it.
				holder.url_up.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// The opened app starts in a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri content_url = Uri.parse(urlStr);
						intent.setData(content_url);
						mActivity.startActivity(intent);
					}
				});
			} else {
				holder.url_up.setOnClickListener(null);
			}

			// Set on every bind, whatever the body text. It opens ContextMenu with the list
			// position and the TXT type ordinal as extras; returning true consumes the long press
			// so the tap listener does not fire as well.
			holder.url_up.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(mActivity, ContextMenu.class);
					intent.putExtra("position", position);
					intent.putExtra("type", EMMessage.Type.TXT.ordinal());

					mActivity.startActivityForResult(intent, 3);
					return true;
				}
			});
		}
	}

	/**
	 * Parsing runs in two steps: the "template" attribute is parsed into GetTemplate, and its
	 * Content string is parsed again into GetUrlBean. Returns null when the attribute is missing
	 * (HyphenateException), empty, or has empty Content, and on malformed JSON.
	 */
	@Override
	protected GetUrlBean parseMessage(EMMessage message) {
		GetUrlBean urlBean = null;

		try {
			String templateStr = message.getStringAttribute("template");
			if (!StringUtility.isNullOrEmpty(templateStr)) {
				GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>() {
				});

				// A template without a Content value leaves this null, and the second parse is
				// skipped.
				String content = temp.Content;
				if (!StringUtility.isNullOrEmpty(content)) {
					urlBean = JSON.parseObject(content, new TypeReference<GetUrlBean>() {
					});
				}
			}
		} catch (HyphenateException | JSONException e) {
			// Only the stack trace is printed; the caller gets null.
			e.printStackTrace();
		}

		return urlBean;
	}
}
