/*
 * Single result field of the request made after returning from payment.
 */
package com.belmetor.c.bean;

/**
 * 支付回来后的请求结果.
 */
public class GetOrderConfirm {
	public String btnResult;
}
