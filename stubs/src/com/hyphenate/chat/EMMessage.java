// Stand-in for the Hyphenate chat SDK's EMMessage: one chat message with its body, direction, status and extension attributes.
package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 聊天消息。扩展属性保存字符串和整数。
 */
public class EMMessage {

	/** TXT 必须排第一（ordinal 0）：模板把它作为 "type" 传给 ContextMenu。 */
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private static final AtomicInteger COUNTER = new AtomicInteger();

	private final Type type;
	private final Direct direct;
	private Status status = Status.CREATE;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private EMMessageBody body;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private boolean acked;
	private boolean delivered;
	EMCallBack messageStatusCallBack;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		// 客户端生成的 id 与服务器生成的 id 错开（后三位 0-499 / 500-999）
		msgId = Long.toString(System.currentTimeMillis() * 1000 + COUNTER.getAndIncrement() % 500);
		msgTime = System.currentTimeMillis();
	}

	private static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMClient.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMClient.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = createSendMessage(Type.TXT);
		message.addBody(new EMTextMessageBody(content));
		message.to = to;
		return message;
	}

	/**
	 * 文件不存在时返回 null。
	 */
	public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
		// The sendOriginalImage argument is ignored in this stub, which keeps the given file as
		// the body's local file; in the Hyphenate SDK, this flag chooses whether the original
		// picture or a compressed copy is sent.
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		EMMessage message = createSendMessage(Type.IMAGE);
		message.addBody(new EMImageMessageBody(file));
		message.to = to;
		return message;
	}

	public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
		EMMessage message = createSendMessage(Type.LOCATION);
		message.addBody(new EMLocationMessageBody(locationAddress, latitude, longitude));
		message.to = to;
		return message;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Direct direct() {
		return direct;
	}

	public Status status() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public boolean isAcked() {
		return acked;
	}

	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	/**
	 * 发送结果（成功/失败）通过它回调，在 SDK 的后台线程上。
	 */
	public void setMessageStatusCallback(EMCallBack callback) {
		messageStatusCallBack = callback;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	/**
	 * 属性不存在时抛出 HyphenateException。
	 */
	public synchronized String getStringAttribute(String key) throws HyphenateException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new HyphenateException("attribute " + key + " not found");
		}
		return value.toString();
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * 属性不存在或不是整数时返回 defaultValue。
	 */
	public synchronized int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 转成聊天服务器的消息格式：msgId、groupId、from、type（txt/img/loc/cmd）、text（文字、图片地址、地址或命令）、
	 * lat、lng、time、attributes。
	 */
	synchronized JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId);
		json.put("groupId", to);
		json.put("from", from);
		json.put("time", msgTime);
		json.put("attributes", new JSONObject(new LinkedHashMap<String, Object>(attributes)));
		if (body instanceof EMTextMessageBody) {
			json.put("type", "txt");
			json.put("text", ((EMTextMessageBody) body).getMessage());
		} else if (body instanceof EMImageMessageBody) {
			json.put("type", "img");
			json.put("text", ((EMImageMessageBody) body).getRemoteUrl());
		} else if (body instanceof EMLocationMessageBody) {
			EMLocationMessageBody location = (EMLocationMessageBody) body;
			json.put("type", "loc");
			json.put("text", location.getAddress());
			json.put("lat", location.getLatitude());
			json.put("lng", location.getLongitude());
		} else if (body instanceof EMCmdMessageBody) {
			json.put("type", "cmd");
			json.put("text", ((EMCmdMessageBody) body).action());
		}
		return json;
	}

	/**
	 * 由聊天服务器的消息建一条群聊消息；自己发的为 SEND，其余为 RECEIVE。
	 */
	static EMMessage fromJson(JSONObject json, String currentUser) {
		String kind = json.getString("type");
		String text = json.getString("text");
		Type type = "img".equals(kind) ? Type.IMAGE : "loc".equals(kind) ? Type.LOCATION : "cmd".equals(kind) ? Type.CMD : Type.TXT;
		boolean mine = currentUser != null && currentUser.equals(json.getString("from"));
		EMMessage message = new EMMessage(type, mine ? Direct.SEND : Direct.RECEIVE);
		message.msgId = json.getString("msgId");
		message.from = json.getString("from");
		message.to = json.getString("groupId");
		message.msgTime = json.getLongValue("time");
		message.chatType = ChatType.GroupChat;
		message.status = Status.SUCCESS;
		JSONObject attrs = json.getJSONObject("attributes");
		if (attrs != null) {
			message.attributes.putAll(attrs);
		}
		if (type == Type.IMAGE) {
			String name = text == null ? "" : text.substring(text.lastIndexOf('/') + 1);
			EMImageMessageBody image = new EMImageMessageBody(new File(EMClient.getInstance().imageDir(), name));
			image.setRemoteUrl(text);
			image.setThumbnailUrl(text);
			image.setThumbnailLocalPath(new File(EMClient.getInstance().imageDir(), "th" + name).getAbsolutePath());
			message.body = image;
		} else if (type == Type.LOCATION) {
			message.body = new EMLocationMessageBody(text, json.getDoubleValue("lat"), json.getDoubleValue("lng"));
		} else if (type == Type.CMD) {
			message.body = new EMCmdMessageBody(text);
		} else {
			message.body = new EMTextMessageBody(text);
		}
		return message;
	}
}
