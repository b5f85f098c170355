// Stand-in for the Umeng social SDK's SHARE_MEDIA: the share platforms.
package com.umeng.socialize.bean;

/**
 * 分享平台。
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
