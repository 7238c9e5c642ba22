/*
 * Holds one service hospital read from JSON: its id, full and short names, address, city id, and a
 * busy flag used to warn of timeout risk.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EServiceHospital extends BaseEntity {

	/**
	 * 服务医院实体类
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("hospitalid")
	public int hospitalId;// 医院数据库主键
	@Expose
	@SerializedName("name")
	public String name; // 医院名称
	@Expose
	@SerializedName("shortname")
	public String shortname; // 医院简称
	@Expose
	@SerializedName("address")
	public String address; // 医院地址
	@Expose
	@SerializedName("busy")
	public int busy; // 繁忙程度 0:正常,1繁忙，提醒用户注意超时危险。
	@Expose
	@SerializedName("cityid")
	public int cityId; // 城市类型

}
