// Stand-in for the Baidu location SDK's LocationClientOption: the location settings (only the scan span and
// "need address" change what the stand-in does).
package com.baidu.location;

/**
 * 定位设置。
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean isNeedAddress;
	private LocationMode locationMode;
	private String addrType;
	private boolean ignoreKillProcess;
	private boolean openGps;
	private String coorType;
	private boolean isNeedLocationDescribe;
	private int priority;
	private String prodName;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
		isNeedAddress = "all".equals(addrType);
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Only stored: positions come out as stored, with no conversion to the chosen system as the
	 * Baidu SDK does.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/**
	 * 两次定位的间隔（毫秒）；小于 1000 时只定位一次。
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
