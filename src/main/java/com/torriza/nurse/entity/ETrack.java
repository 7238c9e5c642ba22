/*
 * Holds one progress log entry of an order: its text and the dtime timestamp.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

public class ETrack extends BaseEntity  {

	/**
	 * 订单进度实体类
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("text")
	public String text; //日志信息
	@SerializedName("dtime")
	public long dtime;  //日志时间
}
