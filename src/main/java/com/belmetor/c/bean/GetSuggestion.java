package com.belmetor.c.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * 搜索建议; latlng null means "not found".
 */
public class GetSuggestion {
	public String key;
	public LatLng latlng;
}
