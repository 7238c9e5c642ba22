/*
 * Holds a price breakdown for a nursing appointment: start, end and total times, package, amounts
 * owed and paid, overtime and its cost, and discount details; the getters format start and end as
 * clock times.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;
import com.mylib.util.DateUtil;

public class EPriceDetail extends BaseEntity {

	/**
	 * 护理预约价格明细实体类
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("stime")
	public long stime;    //订单开始时间
	@SerializedName("etime")
	public long etime;    // 订单结束时间
	@SerializedName("atime")
	public long totalTime; // 订单总时间(分钟)
	@SerializedName("packageid")
	public int mealId; 		// 套餐ID
	@SerializedName("packagename")
	public String mealName; 	// 套餐名称
	
	// 订单价格(未优惠前)
	public int money;
	@SerializedName("downmoney")
	public int needMoney; 	// 应付
	@SerializedName("upmoney")
	public int payedMoney; 	// 已付
	@SerializedName("timeout")
	public long overtimeLen; 	// 超时时间(分钟)
	@SerializedName("timeoutmoney")
	public int overtimeMoney; 	// 超时时间产生费用
	
	// 优惠情况
	@SerializedName("discountid")
	public int describeId; // 优惠券ID
	public String card; // 类型 1洁芽 其他
	public int discount; // 面额
	public int reduce; // 面额
	public int regprice; 	// 挂号费价格
	public String text;

	public int timeoutprice;// 如果是超时时间,考察超时价格策略
	public int price; // 套餐单价
	public int paytype; //0未付费 1微信 2支付宝
	public int way; //0窗口 1期望 2准时
	/**
	 * Multiplies stime by 1000 and formats only hours and minutes, so the date part is dropped.
	 * Any exception yields an empty string; getEndTime does the same with etime.
	 */
	public String getStartTime(){
		String date = "";
		try {
			date = DateUtil.getFormatDate(stime * 1000, 8, "HH:mm");
		} catch (Exception e) {
		}
		return date;
	}

	public String getEndTime(){
		String date = "";
		try {
			date = DateUtil.getFormatDate(etime * 1000, 8, "HH:mm");
		} catch (Exception e) {
		}
		return date;
	}
}
