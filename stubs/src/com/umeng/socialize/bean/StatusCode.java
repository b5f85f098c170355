// Stand-in for the Umeng social SDK's StatusCode: the result codes of a share.
package com.umeng.socialize.bean;

/**
 * 分享结果码。
 */
public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
	/** 分享没有发生（取消，或分享平台的应用没有安装）。 */
	public static final int ST_CODE_ERROR_CANCEL = 40000;
}
