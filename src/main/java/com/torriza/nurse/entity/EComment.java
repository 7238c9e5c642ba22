/*
 * Holds one user review of an order: star rating, text, the reviewer, and two second-based
 * timestamps that the getters format as text.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;
import com.mylib.util.DateUtil;

import java.util.List;

public class EComment extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@SerializedName("otime")
	public long commentDate; // 用户评论订单时间
	@SerializedName("stars")
	public int stars; // 评价星级
	@SerializedName("userid")
	public long userid;
	@SerializedName("name")
	public String name;
	@SerializedName("text")
	public String text; // 评价内容
	@SerializedName("headurl")
	public String headurl; // 头像
	@SerializedName("orderid")
	public long orderid; // 订单id
	@SerializedName("btime")
	public long serviceDate; // 订单服务时间	
	@SerializedName("supervision")
	public List<Integer> supervision;
	
	/**
	 * Multiplies the seconds by 1000 before formatting as yyyy-MM-dd HH:mm, so a serviceDate of 60
	 * is passed on as 60000. Any exception yields an empty string. getCommentDate below works the
	 * same way on commentDate.
	 */
	public String getServiceDate(){
		String date = "";
		try {
			date = DateUtil.getFormatDate(serviceDate * 1000, 8, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
		}
		return date;
	}
	
	public String getCommentDate(){
		String date = "";
		try {
			date = DateUtil.getFormatDate(commentDate * 1000, 8, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
		}
		return date;
	}

}
