// Stand-in for the Baidu map SDK's BaiduMapOptions: the starting state of a map built in code.
package com.baidu.mapapi.map;

/**
 * 地图初始设置。
 */
public class BaiduMapOptions {

	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
