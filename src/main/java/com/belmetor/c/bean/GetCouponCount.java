/*
 * Count of coupons usable right now, as returned by the server.
 */
package com.belmetor.c.bean;

/**
 * 可用优惠券数量.
 */
public class GetCouponCount {
	public int ticketCanUseCount;
}
