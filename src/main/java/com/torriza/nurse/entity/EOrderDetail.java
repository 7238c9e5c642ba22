package com.torriza.nurse.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EOrderDetail extends EOrder {

	/**
	 * 订单详情实体类
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("address")
	public String address; //会面地址
	@SerializedName("city")
	public int city;  //所属城市
	/**
	 * Track entries for the order; null when the reply has no tracks key.
	 */
	@SerializedName("tracks")
	public List<ETrack> tracks;  //订单底部日志信息
	@SerializedName("urgentphone")
	public String urgent;  // 紧急联系人电话
	public String codename;
	public String codephone;
	public int codesrc;  // 工单类型
	// 后台代替时的用户信息
	
	// 需要开发票
	@Expose
	public int bill; 		// 1 (1表示开发票 0代表不开发票)
	/**
	 * Read from the detail key; bill is 1 when an invoice is wanted, 0 otherwise.
	 */
	@Expose
	@SerializedName("detail")
	public String invoiceAddr; 	// 开发票地址
	@Expose
	@SerializedName("title")
	public String invoiceName; 	// 发票抬头
	
	public int pricetype;
	
	// 用于判断是否支持代替
	public int discount;	// 是否打折
	public int reduce;	// 是否满减
	public int regprice; 	// 挂号费价格
	public String card;	// 优惠券详情
	public String regremark; 	// 是否附带专家(1 样本问题 2 管理问题)
}
