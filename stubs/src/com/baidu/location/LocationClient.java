// Stand-in for the Baidu location SDK's LocationClient (no GPS here): reports the position set in the default
// SharedPreferences keys "mock_latitude" / "mock_longitude" (default: near the first place of stubs/data/places.json),
// with the address of the nearest place of the places data, on the main thread at start and then every scan span.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 定位客户端。
 */
public class LocationClient {

	private static final double DEFAULT_LATITUDE = 31.2305;
	private static final double DEFAULT_LONGITUDE = 121.4755;
	/** 地址取这个距离（米）内最近的地点。 */
	private static final double ADDRESS_RADIUS = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation currentLocation() {
		// Position comes from the default preferences, not from GPS or network as in the Baidu
		// SDK.
		Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		BDLocation location = new BDLocation();
		location.latitude = read(prefs.get("mock_latitude"), DEFAULT_LATITUDE);
		location.longitude = read(prefs.get("mock_longitude"), DEFAULT_LONGITUDE);
		// The accuracy radius is always 40 metres here, while the SDK reports each fix's real
		// accuracy.
		location.radius = 40;
		List<PoiInfo> near = Places.near(new LatLng(location.latitude, location.longitude), ADDRESS_RADIUS);
		if (!near.isEmpty()) {
			PoiInfo place = near.get(0);
			location.city = place.city;
			// Filled even when no description was asked for, unlike the SDK, which needs
			// setIsNeedLocationDescribe(true).
			location.locationDescribe = "在" + place.name + "附近";
			if (option.isNeedAddress) {
				location.addrStr = place.address;
			}
		}
		return location;
	}

	private static double read(Object value, double defaultValue) {
		return value == null ? defaultValue : Double.parseDouble(value.toString());
	}
}
