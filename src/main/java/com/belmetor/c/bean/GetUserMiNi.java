/*
 * Brief identity of a chat partner: user id, avatar and nickname.
 */
package com.belmetor.c.bean;

/**
 * 聊天对象的简要信息.
 */
public class GetUserMiNi {
	public String userId;
	public String userIcon;
	public String nickName;
}
