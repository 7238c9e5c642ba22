/*
 * Version-module request that fills lat and lng from stored location preferences when built and
 * fixes type at 1.
 */
package com.torriza.nurse.net.pck.version;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.util.PreferenceUtil;
import com.google.gson.annotations.Expose;

/**
 * APP升级
 * 
 */
public class PckAppUpgrade extends PckVersion {

	@Expose
	public double lat;

	@Expose
	public double lng;

	@Expose
	public int type;

	public PckAppUpgrade() {
		cmd = 0x2010001;
		type = 1;

		// If a stored value is not a valid number, parseDouble throws and the catch leaves that
		// coordinate at 0.0; a failure on lat also skips reading lng.
		try {
			lat = Double.parseDouble(PreferenceUtil.getString(
					MyApplication.getInstance(), "location_lat", "0"));
			lng = Double.parseDouble(PreferenceUtil.getString(
					MyApplication.getInstance(), "location_lng", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
