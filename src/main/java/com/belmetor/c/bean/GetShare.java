package com.belmetor.c.bean;

import java.io.Serializable;

/**
 * 分享内容; passed through Intents, so Serializable.
 */
public class GetShare implements Serializable {
	public String shareTitle;
	public String shareDesc;
	public String shareLinkUrl;
}
