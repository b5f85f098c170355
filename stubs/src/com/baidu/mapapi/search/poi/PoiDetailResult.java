// Stand-in for the Baidu map SDK's PoiDetailResult: the details of one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 地点详情结果。
 */
public class PoiDetailResult extends SearchResult {
}
