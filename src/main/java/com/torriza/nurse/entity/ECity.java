/*
 * Holds one city read from JSON, where id fills code and detail fills name, and turns it into
 * database row values.
 */
package com.torriza.nurse.entity;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ECity extends BaseEntity {

	/**
	 * 城市实体类
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	@Expose
	public int code;        // 数据库主键
	@SerializedName("detail")
	@Expose
	public String name;     // 城市名称
	public int dId; // 数据库自增ID
	
	/**
	 * Writes code under c_id and name under name; dId is left out.
	 */
	public ContentValues buildContentValues() { 
        ContentValues values = new ContentValues(); 
        values.put("c_id", code);
        values.put("name", name); 
        return values; 
    }
}
