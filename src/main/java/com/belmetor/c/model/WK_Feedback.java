/*
 * Fields keep the server's capitalised JSON key names.
 */
package com.belmetor.c.model;

/**
 * 一条意见反馈（user/v2/feedbackList）
 */
public class WK_Feedback {
	public String Content;
	public String CreateTime;
	/**
	 * true为客服的回复，false为用户发出的反馈
	 */
	public boolean IsReply;
}
