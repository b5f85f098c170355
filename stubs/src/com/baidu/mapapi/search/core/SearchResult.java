// Stand-in for the Baidu map SDK's SearchResult: the base of search results, with their error code.
package com.baidu.mapapi.search.core;

/**
 * 检索结果基类。
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
