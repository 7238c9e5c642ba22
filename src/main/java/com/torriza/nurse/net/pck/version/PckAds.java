/*
 * Version-module packet that sends lat and lng, both 0.0 unless set.
 */
package com.torriza.nurse.net.pck.version;

import com.google.gson.annotations.Expose;

/**
 * 广告轮播
 *
 */
public class PckAds extends PckVersion {

	@Expose
	public double lat;
	
	@Expose
	public double lng;
	
	public PckAds() {
		cmd = 0x2010003;
	}
}
