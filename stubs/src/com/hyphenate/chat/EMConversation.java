// Stand-in for the Hyphenate chat SDK's EMConversation: the messages of one conversation, kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话：按时间排序的消息列表（替身只保存在内存里）。
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	/** 删除过的消息 id：像 SDK 的本地数据库一样，重新登录加载历史时也不再出现。 */
	private static final Set<String> removed = new HashSet<String>();

	/**
	 * 全部消息的副本，旧的在前。
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * 替身不记未读数，markAsRead 不起作用。
	 */
	public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	/**
	 * 替身不记未读数，这里什么也不用做。
	 */
	public void markAllMessagesAsRead() {
	}

	/**
	 * 把一条（例如本地生成的）消息按时间插入会话。
	 */
	public void insertMessage(EMMessage message) {
		add(message);
	}

	public synchronized void removeMessage(String msgId) {
		removed.add(msgId);
		messages.remove(getMessage(msgId, false));
	}

	/**
	 * 按时间插入；已有同 id 的消息或已删除的消息不插入，返回 false。
	 */
	synchronized boolean add(EMMessage message) {
		if (getMessage(message.getMsgId(), false) != null || removed.contains(message.getMsgId())) {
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
