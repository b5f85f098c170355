/*
 * Renders a chat conversation in a ListView. A recognised template id in a message's "template"
 * attribute picks one of the template views; otherwise the message type picks text, image or
 * location. Each row is a sent or received frame with a content layout inflated inside it, and its
 * view type pairs kind with direction so that recycled rows fit. Image thumbnails come from the
 * cache, from disk through LoadImageTask, or from a background download. Unsent outgoing messages
 * are sent from getView, and each send result redraws the list on the UI thread.
 */
package com.belmetor.c.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.BaiduMapActivity;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.common.Template;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.hx.UserUtils;
import com.belmetor.c.photo.ImagePagerActivity;
import com.belmetor.c.task.LoadImageTask;
import com.belmetor.c.template.ArticleTemplate;
import com.belmetor.c.template.CouponTemplate;
import com.belmetor.c.template.GetAPPTemplate;
import com.belmetor.c.template.GifTemplate;
import com.belmetor.c.template.LoginTemplate;
import com.belmetor.c.template.PayOrderTemplate;
import com.belmetor.c.template.PokeTemplate;
import com.belmetor.c.template.UrlTemplate;
import com.belmetor.c.template.WelcomeTemplate;
import com.belmetor.c.utility.ImageCache;
import com.belmetor.c.utility.PathUtils;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 聊天消息列表：普通消息（文字、图片、位置）与模板消息（按 "template" 属性的 templetId 选择模板）
 */
public class MessageAdapter extends BaseAdapter {

	// 行的种类：普通消息 0-2，模板消息 3 起（Template 的顺序）
	private static final int KIND_TXT = 0;
	private static final int KIND_IMAGE = 1;
	private static final int KIND_LOCATION = 2;
	private static final int KIND_TEMPLATE = 3;

	/**
	 * Indexed by kind minus KIND_TEMPLATE, the same index used for mTemplates. Because getKind
	 * turns a Template ordinal into that index, both arrays must keep the order of Template's
	 * constants.
	 */
	private static final int[] TEMPLATE_LAYOUTS = { R.layout.chat_card_welcome, R.layout.chat_card_login,
			R.layout.chat_card_poke, R.layout.chat_card_coupon, R.layout.chat_card_pay_order,
			R.layout.chat_card_article, R.layout.chat_card_gif, R.layout.chat_card_url };

	private Activity mActivity;
	private ListView mListView;
	private LayoutInflater mInflater;
	private GetAPPTemplate[] mTemplates;
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();
	// 已开始下载缩略图的接收图片
	private HashSet<String> mThumbnailLoading = new HashSet<String>();
	// seekToLast 之后，列表还没排版
	private boolean mSeekPending;

	public MessageAdapter(Activity activity, ListView listView) {
		mActivity = activity;
		mListView = listView;
		mInflater = LayoutInflater.from(activity);
		// Any finished layout pass clears the pending seek. The extra scroll in
		// notifyDataSetChanged therefore happens only between seekToLast and the next layout.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mSeekPending = false;
			}
		});
		// One shared instance per template renders every row of its kind, in TEMPLATE_LAYOUTS
		// order. CouponTemplate and GifTemplate also receive this adapter.
		mTemplates = new GetAPPTemplate[] { new WelcomeTemplate(activity), new LoginTemplate(activity),
				new PokeTemplate(activity), new CouponTemplate(activity, this), new PayOrderTemplate(activity),
				new ArticleTemplate(activity), new GifTemplate(activity, this), new UrlTemplate(activity) };
	}

	/**
	 * 换成新的消息列表并刷新
	 */
	public void refresh(List<EMMessage> messages) {
		// The list is kept by reference, so later changes the caller makes to it show on the next
		// redraw.
		mMessages = messages;
		notifyDataSetChanged();
	}

	/**
	 * 滚到最后一条消息
	 */
	public void seekToLast() {
		// The flag is set even when the list is empty, so messages added before the next layout
		// still get scrolled to.
		mSeekPending = true;
		if (getCount() > 0) {
			mListView.setSelection(getCount() - 1);
		}
	}

	/**
	 * 滚到最后还没排版时的刷新（onResume、发送结果）会把列表改回原位，再滚一次
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mSeekPending && getCount() > 0) {
			mListView.setSelection(getCount() - 1);
		}
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two view types per kind, one for each direction. With 3 plain kinds and 8
		// template layouts this gives (3 + 8) * 2 = 22.
		return (KIND_TEMPLATE + TEMPLATE_LAYOUTS.length) * 2;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		// Example: a sent image is kind 1, so its type is 1 * 2 + 1 = 3; a received image gives
		// type 2.
		return getKind(message) * 2 + (message.direct() == EMMessage.Direct.SEND ? 1 : 0);
	}

	/**
	 * 带可识别 templetId 的消息按模板显示，其余按消息类型
	 */
	private int getKind(EMMessage message) {
		// A missing attribute defaults to "". A null result means no known template, and the
		// choice falls through to the message type.
		Template template = Template.valueOf(StringUtility.getTemplateId(message.getStringAttribute("template", "")));
		if (template != null) {
			return KIND_TEMPLATE + template.ordinal();
		}
		if (message.getType() == EMMessage.Type.IMAGE) {
			return KIND_IMAGE;
		}
		if (message.getType() == EMMessage.Type.LOCATION) {
			return KIND_LOCATION;
		}
		return KIND_TXT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		int kind = getKind(message);
		// Plain kinds have no template object; template kinds index mTemplates by kind -
		// KIND_TEMPLATE.
		GetAPPTemplate template = kind >= KIND_TEMPLATE ? mTemplates[kind - KIND_TEMPLATE] : null;
		boolean isSend = message.direct() == EMMessage.Direct.SEND;
		MessageViewHolder holder;
		if (convertView == null) {
			// Only new rows are built here. Recycled rows come back with the same view type, so
			// the holder fields and any template views match this message's kind and direction.
			convertView = mInflater.inflate(isSend ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			ViewGroup content = (ViewGroup) convertView.findViewById(R.id.message_content);
			// Location rows reuse the text content layout and show their address in tv.
			mInflater.inflate(template != null ? TEMPLATE_LAYOUTS[kind - KIND_TEMPLATE]
					: kind == KIND_IMAGE ? R.layout.chat_content_image : R.layout.chat_content_text, content, true);
			holder = new MessageViewHolder();
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			if (template != null) {
				// The template adds its own view references to the holder once, when the row is
				// inflated.
				template.initView(convertView, holder);
			}
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		if (!isSend) {
			holder.iv_avatar.setTag(message.getFrom());
			UserUtils.setUser(message.getFrom(), holder.iv_avatar, mActivity);
		}
		if (template != null) {
			template.handleTemplateMessage(holder, message, position);
		} else if (kind == KIND_IMAGE) {
			handleImageMessage(message, holder, position);
		} else if (kind == KIND_LOCATION) {
			handleLocationMessage(message, holder);
		} else {
			holder.tv.setText(((EMTextMessageBody) message.getBody()).getMessage());
			setLongClickMenu(holder.tv, position, EMMessage.Type.TXT);
		}
		// 优惠券与表情模板自己处理发送状态
		if (isSend && !(template instanceof CouponTemplate) && !(template instanceof GifTemplate)) {
			handleSendStatus(message, holder);
		}
		return convertView;
	}

	/**
	 * A long press opens ContextMenu for result with request code 3. It passes the row position
	 * and the message type's ordinal so that the result handler can act on that message.
	 */
	private void setLongClickMenu(View view, final int position, final EMMessage.Type type) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(mActivity, ContextMenu.class);
				intent.putExtra("position", position);
				intent.putExtra("type", type.ordinal());
				mActivity.startActivityForResult(intent, 3);
				return true;
			}
		});
	}

	private void handleImageMessage(final EMMessage message, MessageViewHolder holder, int position) {
		EMImageMessageBody body = (EMImageMessageBody) message.getBody();
		setLongClickMenu(holder.iv, position, EMMessage.Type.IMAGE);
		String thumbPath = getThumbnailPath(message);
		// The cache key is the thumbnail path, the same key LoadImageTask stores under.
		Bitmap thumbnail = ImageCache.getInstance().get(thumbPath);
		if (thumbnail != null) {
			// LoadImageTask 载入过的缩略图从缓存显示，点开全屏图片
			holder.iv.setImageBitmap(thumbnail);
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> urls = getImageUrls();
					// getImageUrls lists newest first, so reversing puts the images oldest first.
					// The clicked image's index is then found in that reversed list.
					Collections.reverse(urls);
					Intent intent = new Intent(mActivity, ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls", urls);
					intent.putExtra("iamge_position", urls.indexOf(getImageUrl(message)));
					mActivity.startActivity(intent);
				}
			});
			return;
		}
		holder.iv.setImageResource(R.drawable.default_image);
		// Reached when neither the thumbnail file nor the full image exists on disk.
		if (!new File(thumbPath).exists() && !new File(body.getLocalUrl()).exists()) {
			// 本地没有的图片（收到的、历史里的）先下载缩略图，下好后重绘
			if (mThumbnailLoading.add(message.getMsgId())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread. The redraw that follows calls getView again,
						// which goes on to LoadImageTask once a thumbnail file exists.
						EMClient.getInstance().chatManager().downloadThumbnail(message);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
				}).start();
			}
			// The row keeps the default image until that redraw.
			return;
		}
		// 只有最后一行的图片载入后滚到最后，往上翻看时列表不跳
		new LoadImageTask(position == getCount() - 1 ? this : null).execute(thumbPath, body.getLocalUrl(), body.getRemoteUrl(), message.getChatType(),
				holder.iv, mActivity, message, getImageUrls());
	}

	/**
	 * 图片消息缩略图的本地路径，也是 LoadImageTask 缓存该图的键
	 */
	public static String getThumbnailPath(EMMessage message) {
		EMImageMessageBody body = (EMImageMessageBody) message.getBody();
		// Prefers the SDK's own thumbnail path; otherwise the path is derived from the local
		// full-image path through PathUtils.
		if (body.thumbnailLocalPath() != null) {
			return body.thumbnailLocalPath();
		}
		return PathUtils.getThumbnailPath(body.getLocalUrl());
	}

	/**
	 * 会话中全部图片的地址（收到的用远程地址，发送的用本地路径），新的在前，LoadImageTask 会再倒序
	 */
	private ArrayList<String> getImageUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		// Walks from newest to oldest. The getKind check leaves out image messages that carry a
		// known template, because those rows render as templates.
		for (int i = mMessages.size() - 1; i >= 0; i--) {
			EMMessage message = mMessages.get(i);
			if (message.getType() == EMMessage.Type.IMAGE && getKind(message) == KIND_IMAGE) {
				urls.add(getImageUrl(message));
			}
		}
		return urls;
	}

	/**
	 * 图片消息的图片：收到的用远程地址，发送的用本地路径（同 LoadImageTask）
	 */
	public static String getImageUrl(EMMessage message) {
		EMImageMessageBody body = (EMImageMessageBody) message.getBody();
		return message.direct() == EMMessage.Direct.RECEIVE ? body.getRemoteUrl() : body.getLocalUrl();
	}

	private void handleLocationMessage(EMMessage message, MessageViewHolder holder) {
		final EMLocationMessageBody body = (EMLocationMessageBody) message.getBody();
		holder.tv.setText(body.getAddress());
		holder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BaiduMapActivity.class);
				intent.putExtra("latitude", body.getLatitude());
				intent.putExtra("longitude", body.getLongitude());
				intent.putExtra("address", body.getAddress());
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 发送状态：成功隐藏进度，失败显示失败图标，未发送的开始发送（ChatActivity 发出的消息已在发送中）
	 */
	private void handleSendStatus(EMMessage message, MessageViewHolder holder) {
		// INPROGRESS shows the spinner without sending again. Any status not listed here falls to
		// default and starts a send.
		switch (message.status()) {
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.pb.setVisibility(View.VISIBLE);
			holder.staus_iv.setVisibility(View.GONE);
			break;
		default:
			sendMsgInBackground(message, holder);
		}
	}

	/**
	 * 发送消息，结果回来后刷新列表
	 */
	public void sendMsgInBackground(EMMessage message, MessageViewHolder holder) {
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		sendMessage(message);
	}

	/**
	 * 发送消息（这一行显示与否都发），结果回来后刷新列表
	 */
	public void sendMessage(EMMessage message) {
		// Marking INPROGRESS before the send means a redraw in the meantime shows the spinner
		// rather than sending a second time.
		message.setStatus(EMMessage.Status.INPROGRESS);
		// Success and error both only redraw. The row then reads the new status in
		// handleSendStatus.
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				updateSendedView();
			}

			@Override
			public void onError(int code, String error) {
				updateSendedView();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		EMClient.getInstance().chatManager().sendMessage(message);
	}

	private void updateSendedView() {
		// The SDK reports results on its own threads, so the redraw is posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
