/*
 * Runs the chat screen for one group conversation whose id is read from the "groupId" preference.
 * onCreate wires the views, the MessageAdapter, the presenter, the GIF panel, a picture broadcast
 * receiver and the SDK message listener, then opens the conversation and handles the launch
 * intent. Sending, receiving, deleting, reconnecting and resuming all end in refreshList, which
 * rebuilds the whole list in this order: a fresh welcome card, then the local-only messages, then
 * the conversation's non-command messages. Each send goes through sendMessage, and sent or
 * received plain text is then passed to the presenter, which may turn it into a link card through
 * refreshNewMessageViewOfURL.
 */
package com.belmetor.c.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belmetor.c.R;
import com.belmetor.c.adapter.MessageAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.bean.GetUrlBean;
import com.belmetor.c.common.Template;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.photo.AlbumActivity;
import com.belmetor.c.photo.Bimp;
import com.belmetor.c.photo.ImageItem;
import com.belmetor.c.presenter.ChatPresenterImpl;
import com.belmetor.c.task.SaveBitmapTask;
import com.belmetor.c.task.SubmitTask;
import com.belmetor.c.utility.EmoticonsUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.view.IChatView;
import com.belmetor.c.widget.PasteEditText;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.keyboard.bean.EmoticonBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天主界面：与助手的群聊（会话 id 为 "groupId"），欢迎卡片、模板卡片、链接预览、图片、位置、表情与长按菜单
 */
public class ChatActivity extends BaseActivity implements IChatView, View.OnClickListener, EMMessageListener {

	/**
	 * Action of an intent delivered to the running activity; onNewIntent then reopens the
	 * conversation, re-reading groupId and rebuilding the local messages.
	 */
	private static final String ACTION_LOGIN_STATUS = "action_login_status";
	/**
	 * Compared literally, so the spelling must match the action of the broadcast that is sent.
	 */
	private static final String PICTURE_SELECTED = "picture_selecte";

	/**
	 * Request codes that onActivityResult uses to tell the long-press menu result from the map
	 * result.
	 */
	private static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_MAP = 4;
	/**
	 * mHandler redraws the list only for this code and ignores every other code.
	 */
	private static final int HANDLER_MESSAGE_COLLECTED = 101;

	private ListView mListView;
	private PasteEditText mEditText;
	private View mMorePanel;
	private LinearLayout mGifPanel;
	private MessageAdapter adapter;
	private ChatPresenterImpl mPresenter;

	private String groupId;
	private EMConversation conversation;
	/** 本地消息：欢迎语与登录卡片（各显示一次，退出登录时重置） */
	private List<EMMessage> localMessages = new ArrayList<EMMessage>();

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs there and may
	 * touch the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_MESSAGE_COLLECTED) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mListView = (ListView) findViewById(R.id.chat_list);
		mEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		mMorePanel = findViewById(R.id.more_panel);
		mGifPanel = (LinearLayout) findViewById(R.id.gif_panel);
		findViewById(R.id.chat_menu).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		findViewById(R.id.btn_gif).setOnClickListener(this);
		findViewById(R.id.btn_poke).setOnClickListener(this);

		adapter = new MessageAdapter(this, mListView);
		mListView.setAdapter(adapter);
		mPresenter = new ChatPresenterImpl(this, this);
		initGifPanel();
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
		registerReceiver(mPictureReceiver, new IntentFilter(PICTURE_SELECTED));
		// SDK callbacks below switch to runOnUiThread before touching views or the list.
		EMClient.getInstance().chatManager().addMessageListener(this);

		// The conversation must exist before handleIntent, because handleIntent may send messages
		// into it.
		initConversation();
		// Only on a fresh start, so a recreated activity does not send the coupon or reorder from
		// the same intent again.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls return the newest intent.
		setIntent(intent);
		if (ACTION_LOGIN_STATUS.equals(intent.getAction())) {
			initConversation();
		}
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		EMClient.getInstance().chatManager().removeMessageListener(this);
		unregisterReceiver(mPictureReceiver);
		super.onDestroy();
	}

	/**
	 * "coupon" 发送优惠券卡片；"reOrder" 发送再来一单（登录状态变化后的新会话由 onCreate/onNewIntent 打开）
	 */
	private void handleIntent(Intent intent) {
		// A coupon becomes a coupon template card whose Content is the coupon serialised as JSON,
		// labelled with the coupon name.
		GetCoupon coupon = (GetCoupon) intent.getSerializableExtra("coupon");
		if (coupon != null) {
			JSONObject template = new JSONObject();
			template.put("Content", JSON.toJSONString(coupon));
			template.put("templetId", Template.TEMPLATE_COUPON.getValue());
			sendTemplateMessage(coupon.name, template.toJSONString());
		}
		// 再来一单：卡片（带 templetId）按模板发出，否则作为文字发出
		String reOrder = intent.getStringExtra("reOrder");
		// A non-zero id means reOrder is itself the template JSON, sent with a fixed reorder
		// label. Zero with non-empty text sends plain text, and empty text sends nothing.
		if (StringUtility.getTemplateId(reOrder) != 0) {
			sendTemplateMessage(getString(R.string.chat_reorder_txt), reOrder);
		} else if (!StringUtility.isNullOrEmpty(reOrder)) {
			sendTextMessage(reOrder);
		}
	}

	/**
	 * 打开 "groupId" 对应的群聊会话
	 */
	private void initConversation() {
		groupId = PreferenceUtil.getPrefString(this, "groupId", "");
		// The true argument asks the SDK to create the conversation if it does not exist yet.
		conversation = EMClient.getInstance().chatManager().getConversation(groupId,
				EMConversation.EMConversationType.GroupChat, true);
		// Local messages must be rebuilt before refreshList copies them into the list; seekToLast
		// then jumps to the newest item.
		addLocalMessages();
		refreshList();
		adapter.seekToLast();
	}

	/**
	 * 首次的欢迎语（GetDescriptionTask 取回的 firstWord）；未登录时的登录卡片（loginDesc）
	 */
	private void addLocalMessages() {
		// Cleared first so that calling again after a login status change does not duplicate
		// cards.
		localMessages.clear();
		String firstWord = PreferenceUtil.getPrefString(this, "firstWord", "");
		// The flag is set as soon as the message is built, so the welcome text lives only in
		// localMessages. After the next clear or recreation it never comes back.
		if (!PreferenceUtil.getPrefBoolean(this, "isShowWelcomeWords", false) && !StringUtility.isNullOrEmpty(firstWord)) {
			EMMessage words = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			words.addBody(new EMTextMessageBody(firstWord));
			localMessages.add(words);
			PreferenceUtil.setPrefBoolean(this, "isShowWelcomeWords", true);
		}
		// The login card follows the same rule: it is shown only while logged out and not yet
		// shown, and it lasts until localMessages is next cleared.
		if (!PreferenceUtil.getPrefBoolean(this, "isLogin", false) && !PreferenceUtil.getPrefBoolean(this, "hasShownLoginTemplate", false)) {
			JSONObject content = new JSONObject();
			content.put("loginIntroduce", PreferenceUtil.getPrefString(this, "loginDesc", ""));
			JSONObject template = new JSONObject();
			template.put("Content", content.toJSONString());
			template.put("templetId", Template.TEMPLATE_LOGIN.getValue());
			EMMessage login = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			// The body is empty; the card's content is carried entirely in the template attribute.
			login.addBody(new EMTextMessageBody(""));
			login.setAttribute("template", template.toJSONString());
			localMessages.add(login);
			PreferenceUtil.setPrefBoolean(this, "hasShownLoginTemplate", true);
			PreferenceUtil.setSettingLong(this, "lastLoginShowTime", System.currentTimeMillis());
		}
	}

	/**
	 * 本地欢迎卡片与本地消息，然后是会话里的消息
	 */
	private void refreshList() {
		// A new list is built on every call. The welcome card is recreated each time, so it is
		// never stored in the conversation.
		List<EMMessage> messages = new ArrayList<EMMessage>();
		EMMessage welcome = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		welcome.addBody(new EMTextMessageBody(""));
		welcome.setAttribute("template", StringUtility.getWelcomeTemplateString(this));
		messages.add(welcome);
		messages.addAll(localMessages);
		for (EMMessage message : conversation.getAllMessages()) {
			// Command messages carry control data only and are kept out of the visible list.
			if (message.getType() != EMMessage.Type.CMD) {
				messages.add(message);
			}
		}
		// Each refresh counts as reading, so the unread count for this conversation is cleared
		// every time.
		conversation.markAllMessagesAsRead();
		adapter.refresh(messages);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_menu:
			startActivity(new Intent(this, MenuActivity_new.class));
			// Slides in from the right with no exit animation for the chat screen.
			overridePendingTransition(R.anim.base_slide_right_in, 0);
			break;
		case R.id.btn_send:
			String text = mEditText.getText().toString();
			// Whitespace-only input is ignored, but non-blank text is sent untrimmed. For example,
			// " hi " is sent as " hi ".
			if (!StringUtility.isNullOrEmpty(text.trim())) {
				mEditText.setText("");
				sendTextMessage(text);
			}
			break;
		case R.id.btn_more:
			// Toggling the more panel also hides the GIF panel.
			mMorePanel.setVisibility(mMorePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			mGifPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_picture:
			startActivity(new Intent(this, AlbumActivity.class));
			break;
		case R.id.btn_location:
			// The chosen place comes back in onActivityResult under REQUEST_CODE_MAP.
			startActivityForResult(new Intent(this, BaiduMapActivity.class), REQUEST_CODE_MAP);
			break;
		case R.id.btn_gif:
			mGifPanel.setVisibility(mGifPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_poke:
			// A new task on every tap, because an AsyncTask instance can be executed only once.
			new PokeInfoTask().execute();
			break;
		}
	}

	/**
	 * 表情面板：表情库里的全部 GIF（"emoticon_1" 起）
	 */
	private void initGifPanel() {
		EmoticonBean bean;
		// Loads emoticon_1, emoticon_2 and so on until the first missing id, so a gap in the
		// numbering ends the panel there.
		for (int i = 1; (bean = EmoticonsUtils.getEmoticonBeanFromDB(this, "emoticon_" + i)) != null; i++) {
			final String gifId = bean.getGifId();
			GifImageView gifView = new GifImageView(this);
			try {
				gifView.setImageDrawable(new GifDrawable(bean.getGifUri().replace("file://", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			gifView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped GIF is sent as a GIF template whose Content holds only its gifId,
					// with a fixed label text.
					JSONObject content = new JSONObject();
					content.put("gifId", gifId);
					JSONObject template = new JSONObject();
					template.put("Content", content.toJSONString());
					template.put("templetId", Template.TEMPLATE_GIF.getValue());
					sendTemplateMessage(getString(R.string.chat_gif_txt), template.toJSONString());
					mGifPanel.setVisibility(View.GONE);
				}
			});
			int size = getResources().getDimensionPixelSize(R.dimen.chat_gif_size);
			mGifPanel.addView(gifView, new LinearLayout.LayoutParams(size, size));
		}
	}

	/**
	 * 戳一下：选中的问题作为文字发出，"keyboard" 打开文字输入
	 */
	public void handlePokeClick(String pokeName, EMMessage message) {
		// The special name "keyboard" focuses the input and shows the soft keyboard; any other
		// name is sent as text.
		if ("keyboard".equals(pokeName)) {
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			sendTextMessage(pokeName);
		}
	}

	private void sendTextMessage(String text) {
		EMMessage message = EMMessage.createTxtSendMessage(text, groupId);
		// sendMessage runs first so that, after its refresh, the new message is the last item and
		// getCount() - 1 below is its index.
		sendMessage(message);
		// 含商品链接的文字换成链接卡片
		mPresenter.parseTXTMessage4Url(message, adapter.getCount() - 1);
	}

	private void sendTemplateMessage(String text, String template) {
		EMMessage message = EMMessage.createTxtSendMessage(text, groupId);
		// Set before sendMessage so that the stored copy and the sent copy both carry the card.
		message.setAttribute("template", template);
		sendMessage(message);
	}

	/**
	 * 放进会话、发出并显示
	 */
	private void sendMessage(EMMessage message) {
		// Set before inserting and sending, so the stored copy and the sent copy both carry the
		// group chat type.
		message.setChatType(EMMessage.ChatType.GroupChat);
		// Inserted locally first so the refreshList below already contains it.
		conversation.insertMessage(message);
		adapter.sendMessage(message);
		refreshList();
		adapter.seekToLast();
	}

	@Override
	public void refreshNewMessageViewOfURL(EMMessage message, GetUrlBean bean, int flag) {
		// A null bean means no link was found, and the message stays plain text.
		if (bean != null) {
			JSONObject template = new JSONObject();
			template.put("Content", JSON.toJSONString(bean));
			template.put("templetId", Template.TEMPLATE_URL.getValue());
			message.setAttribute("template", template.toJSONString());
			// Persisted in the SDK store so that later refreshes, which reload the conversation,
			// keep the card.
			EMClient.getInstance().chatManager().updateMessage(message);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// position is echoed back by ContextMenu. A missing extra gives -1, and an index past the
		// current list is ignored.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU && data != null) {
			int position = data.getIntExtra("position", -1);
			if (position < 0 || position >= adapter.getCount()) {
				return;
			}
			EMMessage message = adapter.getItem(position);
			ArrayList<String> msgIds = new ArrayList<String>();
			// The server calls take a list of message ids; here it holds only the selected
			// message.
			msgIds.add(message.getMsgId());
			switch (resultCode) {
			case ContextMenu.RESULT_CODE_COLLECT:
				// Collect: tell the server, then mark the message's collect status; a
				// HANDLER_MESSAGE_COLLECTED message to mHandler redraws the list.
				new SubmitTask(this, AAPI.ACTION_ADD_COLLECT).execute(msgIds);
				ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
				messages.add(message);
				HX_Helper.addCollectStatus(messages, mHandler);
				break;
			case ContextMenu.RESULT_CODE_DELETE:
				new SubmitTask(this, AAPI.ACTION_DELETE_MSGS).execute(msgIds);
				// Local cards are not in the conversation, so they are also removed from
				// localMessages before the list is rebuilt.
				conversation.removeMessage(message.getMsgId());
				localMessages.remove(message);
				refreshList();
				break;
			case ContextMenu.RESULT_CODE_SHARE:
				Intent intent = new Intent(this, ShareToActivity.class);
				if (message.getType() == EMMessage.Type.IMAGE) {
					// 分享图片；它的“保存图片”从图片库的磁盘缓存里取，先把图片载入缓存
					String imagePath = MessageAdapter.getImageUrl(message);
					ImageLoader.getInstance().loadImage(imagePath.startsWith("/") ? "file://" + imagePath : imagePath,
							new DisplayImageOptions.Builder().cacheOnDisk(true).build(), null);
					intent.putExtra("type", ShareToActivity.TYPE_SHARE_IMAGE);
					intent.putExtra("imagePath", imagePath);
				} else {
					intent.putExtra("type", ShareToActivity.TYPE_SHARE_LINK);
					// Links are shared by message id rather than by content.
					intent.putStringArrayListExtra("msgIds", msgIds);
				}
				startActivity(intent);
				break;
			case ContextMenu.RESULT_CODE_SAVE:
				// Saves the image from its thumbnail path.
				new SaveBitmapTask(this).execute(MessageAdapter.getThumbnailPath(message));
				break;
			}
		} else if (requestCode == REQUEST_CODE_MAP && resultCode == RESULT_OK && data != null) {
			// Coordinates default to 0 when the map screen leaves them out; the address is sent as
			// given.
			sendMessage(EMMessage.createLocationSendMessage(data.getDoubleExtra("latitude", 0),
					data.getDoubleExtra("longitude", 0), data.getStringExtra("address"), groupId));
		}
	}

	/**
	 * 相册选好图片后逐张发送
	 */
	private BroadcastReceiver mPictureReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own contents are not read. The shared selection is sent picture by
			// picture and then cleared, so the next broadcast does not send the same pictures
			// again.
			for (ImageItem item : Bimp.tempSelectBitmap) {
				EMMessage message = EMMessage.createImageSendMessage(item.getImagePath(), false, groupId);
				// A null message, meaning the SDK built none for that path, is skipped.
				if (message != null) {
					sendMessage(message);
				}
			}
			Bimp.tempSelectBitmap.clear();
		}
	};

	@Override
	public void onConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 重新登录聊天后 SDK 换了会话对象（历史从服务器重新载入）
				conversation = EMClient.getInstance().chatManager().getConversation(groupId,
						EMConversation.EMConversationType.GroupChat, true);
				// Rebuilds from the new conversation object so the list does not keep showing the
				// old one.
				refreshList();
			}
		});
	}

	@Override
	public void onMessageReceived(final List<EMMessage> messages) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshList();
				adapter.seekToLast();
				// Only plain text without a template attribute is checked for links; template
				// cards are left as they are.
				for (EMMessage message : messages) {
					if (message.getType() == EMMessage.Type.TXT
							&& StringUtility.isNullOrEmpty(message.getStringAttribute("template", ""))) {
						mPresenter.parseTXTMessage4Url(message, adapter.getCount() - 1);
					}
				}
			}
		});
	}

	/**
	 * 订单状态的命令消息（HX_Helper 已记下 operateType 并转发给支付页）：刷新订单卡片
	 */
	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only redraws the list: command messages are never added, because refreshList
				// drops them.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
	}

	/**
	 * 按当前位置请求戳一下问题，服务器把问题卡片发到群里
	 */
	class PokeInfoTask extends AsyncTask<String, Integer, ResponseMessage<String>> {
		/**
		 * They stay empty strings when there is no last known location or the location permission
		 * is missing.
		 */
		private String longitude = "";
		private String latitude = "";

		@Override
		protected void onPreExecute() {
			try {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Uses the last network fix already cached; no new location request is made.
				Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					longitude = String.valueOf(location.getLongitude());
					latitude = String.valueOf(location.getLatitude());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ResponseMessage<String> doInBackground(String... params) {
			return AAPI.pokeInfoList(getToken(), longitude, latitude, getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<String> result) {
			// null means the call itself failed. A non-200 Code shows the server's message.
			// Success shows nothing, because the questions arrive as a group message.
			if (result == null) {
				Toast.makeText(ChatActivity.this, R.string.api_error, Toast.LENGTH_SHORT).show();
			} else if (result.Code != 200) {
				showToast(result.Message);
			}
		}
	}
}
