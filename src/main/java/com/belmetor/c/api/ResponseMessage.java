package com.belmetor.c.api;

/**
 * Reply envelope of every API call: {"Code":200,"Message":"...","Data":...}. Code 200 is
 * success; any other code comes with a Message to show.
 */
public class ResponseMessage<T> {
	public int Code;
	public String Message;
	public T Data;
}
