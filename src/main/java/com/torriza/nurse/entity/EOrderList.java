/*
 * Holds an order list read from the JSON key orders, plus three totals that Gson fills by their
 * field names.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EOrderList extends BaseEntity {

	/**
	 * 订单列表实体类
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("orders")
	public List<EOrder> list; // 订单列表
	public int totalOrders;   // 有效订单个数
	public int totalFinish;   // 完成护理数
	public int totalMoney;    // 计算订单总金额
}
