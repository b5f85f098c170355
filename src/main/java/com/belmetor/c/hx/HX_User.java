package com.belmetor.c.hx;

/**
 * 聊天联系人: user name, nickname and avatar URL (kept by db.UserDao).
 */
public class HX_User {
	private String username;
	private String nick;
	private String avatar;

	public HX_User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
