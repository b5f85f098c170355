// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker picture.
package com.baidu.mapapi.map;

/**
 * 标记图片（资源 id）。
 */
public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
