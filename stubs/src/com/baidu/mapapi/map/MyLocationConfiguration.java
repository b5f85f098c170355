// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the user's own position is drawn.
package com.baidu.mapapi.map;

/**
 * 定位图层设置。
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
