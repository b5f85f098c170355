// Stand-in for the Easemob 2.x chat SDK's EMEventListener: receives chat events.
package com.easemob;

/**
 * 聊天事件监听。
 */
public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
