// Stand-in for the Umeng social SDK's SocializeEntity: the share descriptor handed back with a share result.
package com.umeng.socialize.bean;

/**
 * 分享实体（只被传递）。
 */
public class SocializeEntity {
}
