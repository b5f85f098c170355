// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of a point and the places around it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * 反地理编码结果。
 */
public class ReverseGeoCodeResult extends SearchResult {

	String address;
	LatLng location;
	List<PoiInfo> poiList;

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	/**
	 * 周边地点，近的在前；没有时为 null。
	 */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
