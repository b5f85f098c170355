// Stand-in for the Easemob 2.x chat SDK's EMNotifierEvent: one chat event and its data.
package com.easemob;

/**
 * 聊天事件。EventNewMessage 的数据是一条 com.hyphenate.chat.EMMessage。
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
