/*
 * Stand-in for com.baidu.location.LocationClientOption of Baidu's location SDK (not served by any
 * registry): the options of a LocationClient. Only the scan span changes what the stand-in does.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	/**
	 * Ignored here; in Baidu's SDK, true lets the client use GPS.
	 */
	public void setOpenGps(boolean openGps) {
	}

	/** Milliseconds between fixes; below 1000 there is one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** The stand-in hands Android's coordinates whatever the type. */
	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}
}
