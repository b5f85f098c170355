// Stand-in for the Hyphenate chat SDK's EMConnectionListener: told when the chat connection comes and goes.
package com.hyphenate;

/**
 * 连接状态监听。onDisconnected 的错误码见 EMError（206 = 帐号在其他设备登录）。
 */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int errorCode);
}
