/*
 * Stand-in for com.baidu.location.BDLocation of Baidu's location SDK (not served by any registry):
 * one fix, its position and the address found for it (fields null when not known).
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String street;

	public BDLocation(double latitude, double longitude, String province, String city,
			String district, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
