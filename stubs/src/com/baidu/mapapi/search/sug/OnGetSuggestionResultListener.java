// Stand-in for the Baidu map SDK's OnGetSuggestionResultListener: the answer of SuggestionSearch.
package com.baidu.mapapi.search.sug;

/**
 * 联想检索结果监听，在主线程上回调。
 */
public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
