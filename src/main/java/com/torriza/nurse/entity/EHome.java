/*
 * Holds personal home page data parsed from JSON: name, phone and ID card values with their check
 * statuses, totals, balance, latest message and news ids, and the scrolling ad images.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EHome extends BaseEntity {

	/**
	 * 个人主页实体类
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("realname")
	public String realName; // 真实姓名
	@SerializedName("realname_status")
	public String realNameStatus; // 真实姓名认证状态
	@SerializedName("phone")
	public String phone; // 手机号
	@SerializedName("phone_status")
	public String phoneStatus; // 手机号认证状态
	@SerializedName("card_id")
	public String cardId; // 身份证
	@SerializedName("avatar")
	public String avatar; // 护理头像
	/**
	 * Totals and balance arrive and stay as strings; nothing here parses them into numbers.
	 */
	@SerializedName("totalUsers")
	public String totalUsers;
	@SerializedName("totalIncome")
	public String totalIncome;
	@SerializedName("borrowSuccessNum")
	public String borrowSuccessNum; // 成功借款笔数
	@SerializedName("maxMsgID")
	public String maxMsgID; // 消息ID
	@SerializedName("maxNewsID")
	public String maxNewsID; // 新闻ID
	@SerializedName("balance")
	public String balance; // 账户余额
	@SerializedName("adImages")
	public List<EImage> adImages; // 滚动条图片集合
}
