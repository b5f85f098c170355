// Stand-in for the Baidu map SDK's BaiduMap: the map's state (centre, zoom, own position). Every status change is
// reported to the status listener on the main thread afterwards, as a finished map movement.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

/**
 * 地图控制器。
 */
public class BaiduMap {

	public interface OnMapStatusChangeListener {

		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus mapStatus;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapStatus status) {
		mapStatus = status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
		final MapStatus status = mapStatus;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = statusListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}
}
