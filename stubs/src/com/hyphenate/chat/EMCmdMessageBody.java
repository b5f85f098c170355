// Stand-in for the Hyphenate chat SDK's EMCmdMessageBody: the action of a command (CMD) message.
package com.hyphenate.chat;

/**
 * 透传（命令）消息体，参数放在消息的扩展属性里。
 */
public class EMCmdMessageBody extends EMMessageBody {

	private final String action;

	public EMCmdMessageBody(String action) {
		this.action = action;
	}

	public String action() {
		return action;
	}
}
