// Stand-in for the Baidu map SDK's GeoCodeResult: the point of an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 地理编码结果。
 */
public class GeoCodeResult extends SearchResult {
}
