/*
 * Links an account to one hospital, with code read from the JSON key hospital and a type flag.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ENurseHospital extends BaseEntity {

	/**
	 * 护理医院实体类
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("hospital")
	public int code; 			// 医院数据库主键
	@SerializedName("type")
	public int type;//0残疾 1在职  
}
