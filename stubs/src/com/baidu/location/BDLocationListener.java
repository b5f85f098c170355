// Stand-in for the Baidu location SDK's BDLocationListener: receives position fixes.
package com.baidu.location;

/**
 * 定位结果监听，在主线程上回调。
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
