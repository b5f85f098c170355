// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener: the answers of PoiSearch.
package com.baidu.mapapi.search.poi;

/**
 * 地点检索结果监听。
 */
public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
