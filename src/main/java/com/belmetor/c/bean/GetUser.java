package com.belmetor.c.bean;

/**
 * 设备登录/登录/退出的返回; userId and userRefId are the chat user name and password.
 */
public class GetUser {
	public String token;
	public String groupId;
	public String userId;
	public String userRefId;
	/** 登录: true for a phone seen for the first time, with suggested nicknames in nickList */
	public boolean isNewUser;
	public java.util.ArrayList<String> nickList;
}
