package com.belmetor.c.bean;

/**
 * 最新客户端信息 (reply of user/v2/clientInfo); no field is read.
 */
public class GetClient {
}
