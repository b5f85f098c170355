package com.belmetor.c.bean;

/**
 * 订单 (one row of the order lists). orderStatus: 10, 20, 30 or 100.
 */
public class GetOrder {
	public String orderId;
	public String productKindIcon;
	public boolean isUseTicket;
	public String ticketColor;
	public String ticketDesc;
	public int orderStatus;
	public String title;
	public String createTime;
	public String amountDesc;
	public String orderStatusDesc;
}
