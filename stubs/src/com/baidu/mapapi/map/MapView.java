// Stand-in for the Baidu map SDK's MapView (whose real SDK needs native code and a key): a plain view holding a BaiduMap;
// it draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 地图控件。
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;

	public MapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(new MapStatus.Builder().build());
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(options.mapStatus != null ? options.mapStatus : new MapStatus.Builder().build());
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
