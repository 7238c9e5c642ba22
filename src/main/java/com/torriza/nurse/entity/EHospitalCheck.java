/*
 * Holds the hospital list read from the JSON key hospitals, together with the version string sent
 * with it.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EHospitalCheck extends BaseEntity {
	
	/**
	 * 医院集合实体类
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("version")
	public String version;
	@SerializedName("hospitals")
	public List<EHospital> list; // 各城市医院集合
}
