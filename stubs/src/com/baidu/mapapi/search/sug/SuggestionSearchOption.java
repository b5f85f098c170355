// Stand-in for the Baidu map SDK's SuggestionSearchOption: the keyword and city of a suggestion search.
package com.baidu.mapapi.search.sug;

/**
 * 联想检索参数。
 */
public class SuggestionSearchOption {

	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
