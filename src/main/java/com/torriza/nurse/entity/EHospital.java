/*
 * Holds one hospital read from JSON, where id fills code, detail fills name and city fills
 * cityCode, and turns it into database row values.
 */
package com.torriza.nurse.entity;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EHospital extends BaseEntity  {

	/**
	 * 医院实体类
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("id")
	public int code; 			// 医院数据库主键
	@Expose
	@SerializedName("detail")
	public String name; 		// 医院名称
	@Expose
	@SerializedName("shortname")
	public String shortname; 	// 医院简称
	@Expose
	@SerializedName("address")
	public String address; 		// 医院地址
	@Expose
	@SerializedName("city")
	public int cityCode; 		// 城市编号
	@SerializedName("type")
	public int type;   //公立或私立	
	public int dId; // 数据库自增ID
	
	/**
	 * Maps code to h_id, name to name, shortname to shortname, address to meet_address and
	 * cityCode to city_id; type and dId are not written.
	 */
	public ContentValues buildContentValues() { 
        ContentValues values = new ContentValues(); 
        values.put("h_id", code);
        values.put("name", name); 
        values.put("shortname", shortname); 
        values.put("meet_address", address);  
        values.put("city_id", cityCode); 
        return values; 
    }
}
