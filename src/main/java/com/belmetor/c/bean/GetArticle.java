package com.belmetor.c.bean;

/**
 * 活动/文章 (one entry of the article template and of the event list).
 */
public class GetArticle {
	public String title;
	public String imgUrl;
	public String linkUrl;
}
