// Stand-in for the Baidu map SDK's SuggestionResult: the places that match a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * 联想检索结果。
 */
public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public LatLng pt;
	}

	List<SuggestionInfo> suggestions;

	/**
	 * 匹配的地点；没有时为 null。
	 */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
