// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding answered from the places data (stubs/data/places.json).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * 地理编码检索。
 */
public class GeoCoder {

	/** 周边地点的范围（米）。 */
	private static final double NEARBY_RADIUS = 3000;

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 在主线程上回调：地址取最近地点的地址，周边地点为 3 公里内的地点；一个也没有时为 RESULT_NOT_FOUND。
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		List<PoiInfo> near = Places.near(option.location, NEARBY_RADIUS);
		if (near.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = near.get(0).address;
			result.poiList = near;
		}
		final OnGetGeoCoderResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetReverseGeoCodeResult(result);
				}
			}
		});
		// Always true, as nothing is sent; the Baidu SDK returns false when it cannot start the
		// search.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
