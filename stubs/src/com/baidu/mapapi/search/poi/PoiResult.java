// Stand-in for the Baidu map SDK's PoiResult: a place search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 地点检索结果。
 */
public class PoiResult extends SearchResult {
}
