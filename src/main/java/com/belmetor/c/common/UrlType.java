package com.belmetor.c.common;

/**
 * 链接类型: a text message whose URL contains the value gets that shop's preview. The values
 * are tried in StringUtility.getUrlType's order, so CTRIP_HOTEL's value holds CTRIP's, and
 * DIANPING's does not occur in DIANPING_SHOP URLs.
 */
public enum UrlType {
	TAOBAO_3C("3c.m.taobao.com"),
	TAOBAO_ITEM("item.taobao.com"),
	TMALL("detail.tmall.com"),
	JD("item.jd.com"),
	CTRIP_HOTEL("m.ctrip.com/webapp/hotel"),
	CTRIP("m.ctrip.com"),
	DIANPING("m.dianping.com/tuan"),
	DIANPING_SHOP("m.dianping.com/shop"),
	MEITUAN_DEAL("meituan.com/deal"),
	OTHER("");

	private String value;

	private UrlType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
