/*
 * Holds the base fields of an order as parsed from JSON, which EOrderAction and EOrderDetail
 * inherit. otime and btime hold seconds, and the two getters format them as text.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;
import com.mylib.util.DateUtil;

public class EOrder extends BaseEntity {
	/**
	 * 订单基本实体类
	 * 
	 */

	private static final long serialVersionUID = 1L;
	@SerializedName("orderid")
	public long orderid;
	@SerializedName("name")
	public String name;   //用户名称
	@SerializedName("phone")
	public String phone;   //用户电话
	@SerializedName("userid")
	public long userid;   //用户userid
	@SerializedName("status")
	public int status;     //订单状态
	@SerializedName("otime")
	public long otime;   //下单时间
	@SerializedName("btime")
	public long btime;	//购买时间
	@SerializedName("hospital")
	public int hospital;	//医院id
	@SerializedName("countdown")
	public int countdown;	//订单剩余时间
	@SerializedName("packagename")
	public String mealName; // 套餐名称
	@SerializedName("packageid")
	public int mealId; // 套餐ID
	public String pretendname; // 套餐名称
	@SerializedName("paytype")
	public int paytype;   //查询支付方式
	@SerializedName("discountid")
	public int describeId; // 优惠券ID
	@SerializedName("money")
	public int money; 		// 订单金额
	public int pretendid; // 伪造的套餐ID
	
	public int price; // 订单价格
	public int istake; // 是否已采集
	public int sex;

	public String identify;
	public String remarks;

	public int userfrom; // 病人来源 默认值为1
	public int from;
	
	// 所属科室
	@SerializedName("department")
	public String department = ""; 

	/**
	 * Multiplies otime by 1000 before formatting as yyyy-MM-dd HH:mm, so a value of 1 becomes
	 * 1000. Any exception returns an empty string; getAppointDate does the same for btime.
	 */
	public String getOrderDate() {
		String date = "";
		try {
			date = DateUtil.getFormatDate(otime * 1000, 8, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {}
		return date;
	}

	public String getAppointDate() {
		String date = "";
		try {
			date = DateUtil.getFormatDate(btime * 1000, 8, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {}
		return date;
	}
}
