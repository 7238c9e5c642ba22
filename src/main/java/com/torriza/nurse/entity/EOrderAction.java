/*
 * Extends an order with an address, city, local id, push count and action codes, and turns the
 * order into database row values.
 */
package com.torriza.nurse.entity;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EOrderAction extends EOrder {
	/**
	 * 订单controller实体类
	 */
	private static final long serialVersionUID = 1L;

	public static final int ACTION_NEWZ = 1;	// 新增
	public static final int ACTION_CANCEL = 2; 	// 取消
	public static final int ACTION_KNOCK = 3; 	// 敲定

	public int id;
	
	@Expose
	@SerializedName("address")
	public String address; 		// 医院地址
	@Expose
	@SerializedName("city")
	public int city; 		// 医院所属城市id

	/**
	 * Starts at -1 rather than 0, so that value remains when the JSON has no pushcount key.
	 */
	@Expose
	public int pushcount = -1;

	/**
	 * Stores otime and btime as raw values, without the 1000 multiplier the getters use; id,
	 * address, city and pushcount are not written.
	 */
	public ContentValues buildContentValues() { 
        ContentValues values = new ContentValues(); 
        values.put("orderid", orderid);
        values.put("hospital_id", hospital); 
        values.put("pckid", mealId); 
        values.put("pckname", mealName);  
        values.put("orderdate", otime); 
        values.put("appoint_date", btime); 
        values.put("username", name);
        return values; 
    }
}
