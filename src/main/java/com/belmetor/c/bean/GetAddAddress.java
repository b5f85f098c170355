package com.belmetor.c.bean;

/**
 * 地址新增/修改/删除的返回; callers read only Code and Message of the envelope.
 */
public class GetAddAddress {
}
