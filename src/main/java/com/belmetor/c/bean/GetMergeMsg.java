package com.belmetor.c.bean;

/**
 * 收藏中的一条消息; msgType 3 is an image whose msgContent is its URL.
 */
public class GetMergeMsg {
	public int msgType;
	public String fromNickName;
	public String msgContent;
}
