// Stand-in for the Hyphenate chat SDK's EMOptions: the chat settings handed to EMClient.init.
package com.hyphenate.chat;

/**
 * SDK 选项。替身只保存这些值，不据此改变行为。
 */
public class EMOptions {

	private boolean acceptInvitationAlways = true;
	private boolean autoLogin = true;
	private boolean requireAck = true;
	private boolean requireDeliveryAck = false;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setRequireAck(boolean requireAck) {
		this.requireAck = requireAck;
	}

	public void setRequireDeliveryAck(boolean requireDeliveryAck) {
		this.requireDeliveryAck = requireDeliveryAck;
	}
}
