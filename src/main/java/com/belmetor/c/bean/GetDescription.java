package com.belmetor.c.bean;

/**
 * 首页默认描述 (welcome texts kept in preferences by GetDescriptionTask).
 */
public class GetDescription {
	public String firstWord;
	public String loginDesc;
	public String title;
	public String content;
	public String imageUrl;
}
