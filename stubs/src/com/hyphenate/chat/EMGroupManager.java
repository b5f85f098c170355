// Stand-in for the Hyphenate chat SDK's EMGroupManager: the groups the user is in (one group conversation per user).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组管理。群组列表在登录时由聊天服务器返回。
 */
public class EMGroupManager {

	private final List<String> groupIds = new ArrayList<String>();

	/**
	 * 登录时由 EMClient 填入。
	 */
	synchronized void setGroupIds(List<String> ids) {
		groupIds.clear();
		if (ids != null) {
			groupIds.addAll(ids);
		}
	}

	synchronized List<String> getGroupIds() {
		return new ArrayList<String>(groupIds);
	}

	/**
	 * 把群组加载到内存。替身的群组在登录时就已就绪，这里什么也不用做。
	 */
	public void loadAllGroups() {
	}
}
