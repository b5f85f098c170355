// Part of the Baidu map SDK stand-in (no such class in the SDK): the places the location and search stand-ins answer
// from, read from the classpath resource /places.json (stubs/data/places.json: name, address, city, lat, lng).
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 地点数据，按距离或关键字查找。
 */
public class Places {

	private static List<PoiInfo> places;

	/**
	 * Unlike the SDK's searches, which ask Baidu's online service, every lookup here uses only the
	 * places in /places.json, read on first use.
	 */
	private static synchronized List<PoiInfo> all() {
		if (places == null) {
			places = new ArrayList<PoiInfo>();
			try {
				InputStream in = Places.class.getResourceAsStream("/places.json");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				JSONArray array = JSON.parseArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				for (int i = 0; i < array.size(); i++) {
					JSONObject json = array.getJSONObject(i);
					PoiInfo poi = new PoiInfo();
					poi.name = json.getString("name");
					poi.address = json.getString("address");
					poi.city = json.getString("city");
					poi.location = new LatLng(json.getDoubleValue("lat"), json.getDoubleValue("lng"));
					places.add(poi);
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read /places.json", e);
			}
		}
		return places;
	}

	/**
	 * 两点间的距离（米）。
	 */
	public static double distance(LatLng a, LatLng b) {
		// Haversine distance on a sphere of radius 6,371 km; points 0.01 degree of latitude apart
		// give about 1,112 m.
		double rad = Math.PI / 180;
		double dLat = (b.latitude - a.latitude) * rad;
		double dLng = (b.longitude - a.longitude) * rad;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(a.latitude * rad) * Math.cos(b.latitude * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	/**
	 * 距 point 不超过 radius 米的地点，近的在前。
	 */
	public static List<PoiInfo> near(final LatLng point, double radius) {
		List<PoiInfo> result = new ArrayList<PoiInfo>();
		for (PoiInfo poi : all()) {
			if (distance(point, poi.location) <= radius) {
				result.add(poi);
			}
		}
		Collections.sort(result, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return result;
	}

	/**
	 * 名称或地址含 keyword（不分大小写）的地点，city 里的在前。
	 */
	public static List<PoiInfo> search(String keyword, String city) {
		String key = keyword.toLowerCase();
		List<PoiInfo> inCity = new ArrayList<PoiInfo>();
		List<PoiInfo> others = new ArrayList<PoiInfo>();
		for (PoiInfo poi : all()) {
			if (poi.name.toLowerCase().contains(key) || poi.address.toLowerCase().contains(key)) {
				if (city != null && city.length() > 0 && poi.city.startsWith(city.replace("市", ""))) {
					inCity.add(poi);
				} else {
					others.add(poi);
				}
			}
		}
		inCity.addAll(others);
		return inCity;
	}
}
