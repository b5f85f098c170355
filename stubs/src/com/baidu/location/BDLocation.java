// Stand-in for the Baidu location SDK's BDLocation: one position fix with its address.
package com.baidu.location;

/**
 * 定位结果。
 */
public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	String addrStr;
	String city;
	String locationDescribe;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * 没有地址时为 null。
	 */
	public String getAddress() {
		return addrStr;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
