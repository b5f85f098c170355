/*
 * Plain holder for a service phone and operation time, as strings.
 */
package com.belmetor.c.api;

public class ApiFoot {
	public String ServicePhone;
	public String OperationTime;
}
