/*
 * Holds the head image address and the background address; Gson reads the background from the key
 * bgurl into coverUrl.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

public class EHeadImg extends BaseEntity {

	private static final long serialVersionUID = 1L;
	// 护理头像
	@SerializedName("headurl")
	public String headUrl;
	// 护理背景
	@SerializedName("bgurl")
	public String coverUrl;
}
