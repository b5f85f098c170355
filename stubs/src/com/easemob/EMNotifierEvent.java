// Stand-in for the Easemob 2.x chat SDK's EMNotifierEvent: one chat event.
package com.easemob;

/**
 * 聊天事件。
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage
	}

	private final Event event;

	public EMNotifierEvent(Event event) {
		this.event = event;
	}

	public Event getEvent() {
		return event;
	}
}
