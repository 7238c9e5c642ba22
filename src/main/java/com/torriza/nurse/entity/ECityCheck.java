/*
 * Holds a city list read from the JSON key areas, together with the version string sent alongside
 * it.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ECityCheck extends BaseEntity {

	/**
	 * 城市集合实体类
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("version")
	public String version;  //版本号
	@SerializedName("areas")
	public List<ECity> list; //城市集合
}
