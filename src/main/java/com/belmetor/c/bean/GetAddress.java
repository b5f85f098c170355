package com.belmetor.c.bean;

import java.io.Serializable;

/**
 * 收货地址; passed through Intents, so Serializable.
 */
public class GetAddress implements Serializable {
	public String id;
	public String remark;
	public String address;
}
