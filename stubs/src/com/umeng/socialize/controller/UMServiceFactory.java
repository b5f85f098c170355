// Stand-in for the Umeng social SDK's UMServiceFactory: hands out the share controller.
package com.umeng.socialize.controller;

/**
 * 分享控制器工厂。
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
