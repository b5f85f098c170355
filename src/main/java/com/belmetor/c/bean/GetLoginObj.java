/*
 * Introductory text carried by a login template message.
 */
package com.belmetor.c.bean;

/**
 * 登录模板内容.
 */
public class GetLoginObj {
	public String loginIntroduce;
}
