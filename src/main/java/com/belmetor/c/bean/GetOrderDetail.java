/*
 * Data holder for one order's detail reply. It carries status codes and display texts, action
 * buttons, name/value remark rows, and the fields used for re-ordering.
 */
package com.belmetor.c.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情. orderStatus 20 lets a coupon be chosen; 30 and 100 are paid.
 */
public class GetOrderDetail {
	public String orderId;
	public ArrayList<GetPayBtn> orderBtn;
	public String supplierMobile;
	public String reOrderTemplate;
	public int orderStatus;
	public String productKindIcon;
	public String title;
	public String createTime;
	public String amountDesc;
	public String orderStatusDesc;
	public String subOrderStatusDesc;
	public List<Remark> remarks;
	public String ticketDesc;
	public String priceDesc;
	public String couponDesc;
	public String orderCode;
	public boolean supportReOrder;

	/**
	 * 订单备注 (one name/value row).
	 */
	public static class Remark {
		public String name;
		public String value;
	}
}
