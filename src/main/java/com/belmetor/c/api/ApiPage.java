/*
 * Plain paging holder: Count, Page, a Next flag and Total.
 */
package com.belmetor.c.api;

public class ApiPage {
	public int Count;
	public int Page;
	public boolean Next;
	public int Total;
}
