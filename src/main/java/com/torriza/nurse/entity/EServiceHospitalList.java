/*
 * Wraps the list of EServiceHospital entries read from the JSON key hospitals.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EServiceHospitalList extends BaseEntity {

	/**
	 * 服务医院列表信息
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("hospitals")
	public List<EServiceHospital> list;
}
