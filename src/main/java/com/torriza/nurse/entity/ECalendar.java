/*
 * Describes one calendar day: three order fields, the day timestamp in daytime, a hospital holiday
 * flag, and whole-day, morning, afternoon and night slot values that start at 0.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ECalendar implements Serializable {
	
	/**
	 * 日历日期实体类
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	public long norder; 	// 手勾订单
	@Expose
	public long morder; 	// 手勾订单
	@Expose
	public long aorder; 	// 护理主动订单
	@Expose
	public long daytime; 	// 日期
	@Expose
	public int hospital; 	// 是否医院假期
	@Expose
	public int all = 0; 	// 当日总时段
	@Expose
	public int morning = 0; // 当日上午是否已占用
	@Expose
	public int afternoon = 0;   // 当日下午是否已占用
	@Expose
	public int night = 0;   //夜间
}
