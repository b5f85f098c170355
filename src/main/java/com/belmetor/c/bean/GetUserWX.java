package com.belmetor.c.bean;

/**
 * 微信登录的返回, the same account fields as GetUser.
 */
public class GetUserWX {
	public String token;
	public String groupId;
	public String userId;
	public String userRefId;
}
