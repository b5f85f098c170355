// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener: the answers of GeoCoder.
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码结果监听，在主线程上回调。
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
