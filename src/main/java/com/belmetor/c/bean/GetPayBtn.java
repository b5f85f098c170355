package com.belmetor.c.bean;

/**
 * 订单按钮; btnType is "OrderPay" or "OrderConfirm".
 */
public class GetPayBtn {
	public String btnType;
	public String btnDesc;
}
