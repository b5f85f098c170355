package com.belmetor.c.bean;

/**
 * 聊天消息 (reply of user/v2/chatMessages); no field is read.
 */
public class GetUserMessage {
}
