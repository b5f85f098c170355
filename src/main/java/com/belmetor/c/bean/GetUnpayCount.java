/*
 * Count of the signed-in user's unpaid orders, as the server reports it.
 */
package com.belmetor.c.bean;

/**
 * 未支付订单数量.
 */
public class GetUnpayCount {
	public int unpayCount;
}
