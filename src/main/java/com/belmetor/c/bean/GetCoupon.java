package com.belmetor.c.bean;

import java.io.Serializable;

/**
 * 优惠券; passed through Intents, so Serializable. status: 1 not yet usable, 2 usable, 3-6 used or expired.
 */
public class GetCoupon implements Serializable {
	public String ticketId;
	public String name;
	public String ticketRuleDesc;
	public String ticketAmtDesc;
	public String ticketColor;
	public String useStartTime;
	public String useEndTime;
	public String statusDesc;
	public int status;
	public boolean isUsable;
}
