package com.belmetor.c.bean;

/**
 * Ping++ 支付; payContent is the charge JSON.
 */
public class GetPingppPay {
	public boolean isPay;
	public String payContent;
}
