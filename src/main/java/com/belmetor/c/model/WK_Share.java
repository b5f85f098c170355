/*
 * Fields keep the server's capitalised JSON key names.
 */
package com.belmetor.c.model;

/**
 * 分享App的内容（user/v2/shareInfo）
 */
public class WK_Share {
	public String Title;
	public String Description;
	public String Url;
	/**
	 * 图片地址，QQ分享使用
	 */
	public String Image;
}
