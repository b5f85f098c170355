// Stand-in for the Baidu map SDK's SuggestionSearch: keyword suggestions answered from the places data
// (stubs/data/places.json).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 联想检索。
 */
public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 在主线程上回调：名称或地址含关键字的地点（所给城市的在前）；没有时为 RESULT_NOT_FOUND。
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		List<PoiInfo> found = Places.search(option.keyword, option.city);
		if (found.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (PoiInfo poi : found) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = poi.name;
				info.pt = poi.location;
				result.suggestions.add(info);
			}
		}
		final OnGetSuggestionResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetSuggestionResult(result);
				}
			}
		});
		// Always true, as nothing is sent; the Baidu SDK returns false when it cannot start the
		// request.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
