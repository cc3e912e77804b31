// Stand-in for the Baidu location SDK's LocationClientOption: the request settings a LocationClient uses
// (only the scan span changes what the stand-in does).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public LocationMode locationMode = LocationMode.Hight_Accuracy;
	public String coorType = "gcj02";
	public int scanSpan = 0;
	public boolean isNeedAddress = false;
	public boolean openGps = false;
	public boolean locationNotify = false;
	public boolean isNeedLocationDescribe = false;
	public boolean isNeedLocationPoiList = false;
	public boolean ignoreKillProcess = true;
	public boolean ignoreCacheException = true;
	public boolean enableSimulateGps = false;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setLocationNotify(boolean notify) {
		locationNotify = notify;
	}

	public void setIsNeedLocationDescribe(boolean need) {
		isNeedLocationDescribe = need;
	}

	public void setIsNeedLocationPoiList(boolean need) {
		isNeedLocationPoiList = need;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		ignoreKillProcess = ignore;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		ignoreCacheException = ignore;
	}

	public void setEnableSimulateGps(boolean enable) {
		enableSimulateGps = enable;
	}
}
