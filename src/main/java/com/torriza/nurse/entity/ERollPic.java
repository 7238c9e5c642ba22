/*
 * Describes one scrolling picture with its original and thumbnail link addresses and a title, plus
 * a totalIncome string read from its own key.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

public class ERollPic extends BaseEntity {

	/**
	 * 滚动图片实体类
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("qsq_url")
	public String url; 		// 原图关联地址
	@SerializedName("qsq_suburl")
	public String subUrl; 		// 缩略图关联地址
	@SerializedName("qsq_text")
	public String text; 	// 滚动标题
	@SerializedName("totalIncome")
	public String totalIncome;
}
