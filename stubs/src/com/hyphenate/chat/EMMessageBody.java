// Stand-in for the Hyphenate chat SDK's EMMessageBody: the base of the message bodies.
package com.hyphenate.chat;

/**
 * 消息体基类。
 */
public abstract class EMMessageBody {
}
