/*
 * Profile of the signed-in user: avatar, nickname, phone and chat count.
 */
package com.belmetor.c.bean;

/**
 * 用户信息.
 */
public class GetUserDetail {
	public String icon;
	public String nickName;
	public String phone;
	/**
	 * 聊天次数（MyInfoActivity显示）
	 */
	public int chatCount;
}
