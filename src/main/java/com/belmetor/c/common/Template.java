package com.belmetor.c.common;

/**
 * 聊天模板: the "templetId" of a message's "template" attribute, one per renderer in the
 * template package.
 */
public enum Template {
	TEMPLATE_WELCOME(1), // 欢迎 (WelcomeTemplate; also inserted locally)
	TEMPLATE_LOGIN(2), // 登录 (LoginTemplate)
	TEMPLATE_POKE(3), // 戳一下 (PokeTemplate)
	TEMPLATE_COUPON(4), // 优惠券 (CouponTemplate)
	TEMPLATE_PAY_ORDER(5), // 支付订单 (PayOrderTemplate)
	TEMPLATE_ARTICLE(6), // 活动文章 (ArticleTemplate)
	TEMPLATE_GIF(7), // 表情 (GifTemplate)
	TEMPLATE_URL(8); // 链接 (UrlTemplate)

	private int value;

	private Template(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The template of a templetId, or null for an unknown id.
	 */
	public static Template valueOf(int value) {
		for (Template t : values()) {
			if (t.value == value) {
				return t;
			}
		}
		return null;
	}
}
