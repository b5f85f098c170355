/*
 * Fields of a pay-order chat template's content, each named exactly like its capitalised JSON key.
 */
package com.belmetor.c.bean;

/**
 * 支付订单模板内容; the JSON keys are capitalised.
 */
public class GetPayOrderContent {
	public boolean IsPay;
	public String OrderId;
	public String Address;
	public String UserName;
	public String Phone;
	public String ServiceTime;
	public String Coupon;
	public String Remark;
	public String Amount;
	public String Title;
}
