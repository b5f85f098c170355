// Stand-in for the Hyphenate chat SDK's EMChatManager: conversations in memory, sending through the chat cloud,
// and handing the messages that EMClient's poll brings to every registered EMMessageListener.
package com.hyphenate.chat;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 消息管理。监听和发送结果都在 SDK 的后台线程上回调。
 */
public class EMChatManager {

	private static final String TAG = "EMChatManager";

	private final EMClient client;
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();
	// one sending thread: messages go out in the order they were sent
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "EMChatManager-send");
			thread.setDaemon(true);
			return thread;
		}
	});

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		messageListeners.remove(listener);
	}

	/**
	 * 会话，没有时新建一个空的。
	 */
	public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
		return getConversation(id, type, true);
	}

	public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null && createIfNotExists && id != null) {
			// The type argument is ignored here, while the Hyphenate SDK gives the new
			// conversation that type.
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/**
	 * 把当前用户各群的历史消息从聊天服务器载入内存中的会话。
	 */
	public void loadAllConversations() {
		String session = client.session();
		if (session == null) {
			return;
		}
		// Unlike the Hyphenate SDK, which loads conversations from its local database, this asks
		// the chat server, and only for the user's groups.
		for (String groupId : client.groupManager().getGroupIds()) {
			try {
				JSONObject body = new JSONObject();
				body.put("session", session);
				body.put("groupId", groupId);
				JSONObject reply = client.post("history", body);
				JSONArray messages = reply.getJSONArray("messages");
				EMConversation conversation = getConversation(groupId, EMConversation.EMConversationType.GroupChat, true);
				for (int i = 0; messages != null && i < messages.size(); i++) {
					EMMessage message = EMMessage.fromJson(messages.getJSONObject(i), client.getCurrentUser());
					if (message.getType() != EMMessage.Type.CMD) {
						conversation.add(message);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "load conversation " + groupId, e);
			}
		}
	}

	/**
	 * 把消息放进它的会话（CMD 除外），按发送的顺序在后台线程上传（图片先上传文件）并发送，
	 * 然后把状态设为 SUCCESS 或 FAIL，并回调消息的 setMessageStatusCallback。
	 */
	public void sendMessage(final EMMessage message) {
		message.setStatus(EMMessage.Status.INPROGRESS);
		if (message.getFrom() == null) {
			message.setFrom(client.getCurrentUser());
		}
		if (message.getType() != EMMessage.Type.CMD && message.getTo() != null) {
			getConversation(message.getTo(), EMConversation.EMConversationType.GroupChat, true).add(message);
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				send(message);
			}
		});
	}

	private void send(EMMessage message) {
		String session = client.session();
		if (session == null) {
			fail(message, EMError.USER_NOT_LOGIN, "not logged in");
			return;
		}
		if (message.getBody() instanceof EMImageMessageBody) {
			EMImageMessageBody image = (EMImageMessageBody) message.getBody();
			if (image.getRemoteUrl() == null) {
				try {
					String url = client.upload(new File(image.getLocalUrl()));
					image.setRemoteUrl(url);
					image.setThumbnailUrl(url);
				} catch (IOException e) {
					fail(message, EMError.FILE_UPLOAD_FAILED, e.toString());
					return;
				}
			}
		}
		try {
			JSONObject body = new JSONObject();
			body.put("session", session);
			body.put("message", message.toJson());
			JSONObject reply = client.post("send", body);
			if (reply.getIntValue("code") != 0) {
				fail(message, reply.getIntValue("code"), reply.getString("message"));
				return;
			}
		} catch (IOException e) {
			fail(message, EMError.SERVER_NOT_REACHABLE, e.toString());
			return;
		}
		message.setStatus(EMMessage.Status.SUCCESS);
		client.debug("sent " + message.getMsgId());
		EMCallBack callback = message.messageStatusCallBack;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void fail(EMMessage message, int code, String error) {
		message.setStatus(EMMessage.Status.FAIL);
		Log.e(TAG, "send " + message.getMsgId() + " failed: " + code + " " + error);
		EMCallBack callback = message.messageStatusCallBack;
		if (callback != null) {
			callback.onError(code, error);
		}
	}

	/**
	 * 消息都在内存里，修改已经生效。
	 */
	public boolean updateMessage(EMMessage message) {
		return true;
	}

	/**
	 * 发送已读回执（替身只在本地记下）；未登录时抛出 HyphenateException。
	 */
	public void ackMessageRead(String to, String msgId) throws HyphenateException {
		if (client.session() == null) {
			throw new HyphenateException("not logged in");
		}
		EMConversation conversation;
		synchronized (this) {
			conversation = conversations.get(to);
		}
		EMMessage message = conversation == null ? null : conversation.getMessage(msgId, false);
		if (message != null) {
			message.setAcked(true);
		}
	}

	/**
	 * 把收到的图片的缩略图下载到 thumbnailLocalPath（在调用线程上）。
	 */
	public void downloadThumbnail(EMMessage message) {
		if (!(message.getBody() instanceof EMImageMessageBody)) {
			return;
		}
		EMImageMessageBody image = (EMImageMessageBody) message.getBody();
		try {
			// Failures are only logged here, while the Hyphenate SDK reports this download through
			// the message's status callback.
			EMClient.download(image.getThumbnailUrl(), new File(image.thumbnailLocalPath()));
		} catch (IOException e) {
			Log.e(TAG, "download thumbnail " + image.getThumbnailUrl(), e);
		}
	}

	/**
	 * EMClient 拉到的新消息：普通消息放进会话（已有的跳过）后交给 onMessageReceived，CMD 交给 onCmdMessageReceived。
	 */
	void onMessages(JSONArray array) {
		List<EMMessage> received = new ArrayList<EMMessage>();
		List<EMMessage> commands = new ArrayList<EMMessage>();
		for (int i = 0; array != null && i < array.size(); i++) {
			EMMessage message = EMMessage.fromJson(array.getJSONObject(i), client.getCurrentUser());
			if (message.getType() == EMMessage.Type.CMD) {
				commands.add(message);
			} else if (getConversation(message.getTo(), EMConversation.EMConversationType.GroupChat, true).add(message)) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					downloadThumbnail(message);
				}
				received.add(message);
			}
		}
		for (EMMessageListener listener : messageListeners) {
			if (!received.isEmpty()) {
				listener.onMessageReceived(received);
			}
			if (!commands.isEmpty()) {
				listener.onCmdMessageReceived(commands);
			}
		}
	}

	synchronized void clear() {
		conversations.clear();
	}
}
