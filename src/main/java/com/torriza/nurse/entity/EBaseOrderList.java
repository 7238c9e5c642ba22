/*
 * Holds a list of EOrder items read from the JSON key message, whereas EOrderList reads its list
 * from the key orders.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EBaseOrderList extends BaseEntity {

	/**
	 * 各种类型的基本订单列表信息(当需要解析并重写 EOrderList时则需作业务处理)
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("message")
	public List<EOrder> list; //订单列表
	
}
