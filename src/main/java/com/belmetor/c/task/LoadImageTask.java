/*
 * Decodes a chat image thumbnail off the UI thread, then shows it in the given ImageView, caches
 * it, and makes the view open a full-screen pager of the conversation's remote image URLs. The
 * execute arguments are kept in fields so onPostExecute and the click listener can use them. If
 * nothing was decoded and the message failed, a thumbnail download starts on a new thread when the
 * network is up.
 */
package com.belmetor.c.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.belmetor.c.R;
import com.belmetor.c.adapter.MessageAdapter;
import com.belmetor.c.photo.ImagePagerActivity;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.ImageCache;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView iv = null;
	String localFullSizePath = null;
	String thumbnailPath = null;
	String remoteDir = null;
	EMMessage.ChatType chatType;

	EMMessage message = null;
	Activity activity;
	MessageAdapter adapter;
	private ArrayList<String> mRemoteImageList;
	public LoadImageTask(MessageAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * Arguments must come in this order: thumbnail path, local full-size path, remote URL, chat
	 * type, ImageView, Activity, EMMessage, and the list of remote image URLs. Any cast or decode
	 * exception is printed and yields a null bitmap.
	 */
	@Override
	protected Bitmap doInBackground(Object... args) {

		Bitmap bitmap = null;
		try {

			thumbnailPath = (String) args[0];
			localFullSizePath = (String) args[1];
			remoteDir = (String) args[2];
			chatType = (EMMessage.ChatType) args[3];
			iv = (ImageView) args[4];
			activity = (Activity) args[5];
			message = (EMMessage) args[6];
			mRemoteImageList = (ArrayList<String>) args[7];
			File file = new File(thumbnailPath);
			if (file.exists()) {
				bitmap = ImageUtils.decodeScaleImage(thumbnailPath, 270, 270);
			} else {
				// With no thumbnail on disk, only sent messages fall back to the local full-size
				// file; received ones return null.
				if (message.direct() == EMMessage.Direct.SEND) {
					bitmap = ImageUtils.decodeScaleImage(localFullSizePath, 270, 270);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//顺序调整，以达到预期
	private ArrayList<String> doUrlInOrder(ArrayList<String> list) {

		// Returns a new list in reverse order, so [a, b, c] yields [c, b, a], and null or empty
		// input gives an empty list.
		ArrayList<String> orderedList = new ArrayList<String>();
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				for (int i = size - 1; i >= 0; i--) {
					orderedList.add(list.get(i));
				}
			}
		}
		return orderedList;
	}
	
	@Override
	protected void onPostExecute(Bitmap image) {

		if (image != null) {
			iv.setImageBitmap(image);
			if(adapter != null) {
				adapter.seekToLast();
			}
			ImageCache.getInstance().put(thumbnailPath, image);
			iv.setClickable(true);
			iv.setTag(thumbnailPath);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String imageUrl = null;
					if (message != null) {
						// Received images are matched by their remote URL, and sent ones by their
						// local path.
						if (message.direct() == EMMessage.Direct.RECEIVE) {
							imageUrl = remoteDir;
						} else
							imageUrl = localFullSizePath;
					}
					Intent intent = new Intent(activity, ImagePagerActivity.class);

					ArrayList<String> urls = doUrlInOrder(mRemoteImageList);
					intent.putStringArrayListExtra("image_urls", urls);
					// The start position is only set when the URL is in the reversed list, so
					// indexOf never gives -1 here.
					if (urls.contains(imageUrl)) {
						intent.putExtra("iamge_position", urls.indexOf(imageUrl));
					}

					// A read receipt is sent only for unacknowledged received one-to-one messages;
					// group and chat room messages are skipped, and a failed ack leaves the acked
					// flag unset.
					if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
							&& message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
						try {
							EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
							message.setAcked(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					MobclickAgent.onEvent(activity, activity.getString(R.string.umeng_analytics_conversation_item_large_image_view));
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);

				}
			});

		} else {
			if (message.status() == EMMessage.Status.FAIL) {
				if (CommonUtils.isNetWorkConnected(activity)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							EMClient.getInstance().chatManager().downloadThumbnail(message);
						}
					}).start();
				}
			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
