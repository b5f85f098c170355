/*
 * Payment options reply: title, amount text, whether payment is due, the methods offered, a share
 * template and the order buttons.
 */
package com.belmetor.c.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式.
 */
public class GetPayType {
	public String title;
	public String amountDesc;
	public boolean needPay;
	public ArrayList<Paytype> payTypes;
	public GetShare sharePayTemplate;
	public List<GetPayBtn> orderBtn;

	/**
	 * payType is "WxPay", "AliPay", "CreditCardPay" or "SharePay".
	 */
	public static class Paytype {
		public String payType;
		public String payTypeDesc;
	}
}
