package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

public class EOrderOper extends BaseEntity {
	/**
	 * 刷新订单状态实体类
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("status")
	public int status;    //订单状态
	/**
	 * The spelling conutdown matches the JSON key; renaming the field alone breaks the mapping.
	 */
	@SerializedName("conutdown")
	public int conutdown;  //倒计时
/*
 * 0待调派状态 1待选拔状态 2待推送 3约定订单  4 已完成订单
 * 5 概裁 6申诉
 */

}
