/*
 * Wraps the list of ECalendar days together with the cmd and result codes inherited from
 * BaseEntity.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ECalendarList extends BaseEntity  {

	/**
	 * 日历日期实体列表
	 */
	private static final long serialVersionUID = 1L;
	
	@Expose
	public ArrayList<ECalendar> days;
}
