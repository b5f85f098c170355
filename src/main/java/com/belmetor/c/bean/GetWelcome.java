/*
 * Content of a welcome chat template: title, text and image address.
 */
package com.belmetor.c.bean;

/**
 * 欢迎模板内容.
 */
public class GetWelcome {
	public String title;
	public String content;
	public String imageUrl;
}
