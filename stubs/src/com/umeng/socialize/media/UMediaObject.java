// Stand-in for the Umeng social SDK's UMediaObject: the common type of share contents.
package com.umeng.socialize.media;

/**
 * 分享内容基类。
 */
public abstract class UMediaObject {
}
