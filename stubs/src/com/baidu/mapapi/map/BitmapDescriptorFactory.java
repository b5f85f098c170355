// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: marker pictures from resources.
package com.baidu.mapapi.map;

/**
 * 标记图片工厂。
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
