// Stand-in for the Hyphenate chat SDK's EMConversation: the messages of one conversation, kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话：按时间排序的消息列表（替身只保存在内存里）。
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String conversationId;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String conversationId, EMConversationType type) {
		this.conversationId = conversationId;
		this.type = type;
	}

	public String conversationId() {
		return conversationId;
	}

	public EMConversationType getType() {
		return type;
	}

	/**
	 * 全部消息的副本，旧的在前。
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * startMsgId 之前（更早）的最多 pageSize 条消息，旧的在前；startMsgId 为空时取最后 pageSize 条。
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = messages.size();
		if (startMsgId != null && startMsgId.length() > 0) {
			EMMessage start = getMessage(startMsgId, false);
			end = start == null ? 0 : messages.indexOf(start);
		}
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
	}

	public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				if (markAsRead) {
					message.setUnread(false);
				}
				return message;
			}
		}
		return null;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	public synchronized void markMessageAsRead(String msgId) {
		getMessage(msgId, true);
	}

	/**
	 * 把一条（例如本地生成的）消息按时间插入会话。
	 */
	public void insertMessage(EMMessage message) {
		add(message);
	}

	public synchronized void removeMessage(String msgId) {
		messages.remove(getMessage(msgId, false));
	}

	public synchronized void clearAllMessages() {
		messages.clear();
	}

	/**
	 * 按时间插入；已有同 id 的消息时不插入并返回 false。
	 */
	synchronized boolean add(EMMessage message) {
		if (getMessage(message.getMsgId(), false) != null) {
			return false;
		}
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
			i--;
		}
		messages.add(i, message);
		return true;
	}
}
