/*
 * Wraps the unpaid orders, each shown as a GetOrder row.
 */
package com.belmetor.c.bean;

import java.util.ArrayList;

/**
 * 未支付订单列表.
 */
public class GetOrderUnPay {
	public ArrayList<GetOrder> orderList;
}
