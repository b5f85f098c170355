// Stand-in for the Baidu map SDK's PoiSearch: the place search (the app only registers its listener; it sends no request).
package com.baidu.mapapi.search.poi;

/**
 * 地点检索。
 */
public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
