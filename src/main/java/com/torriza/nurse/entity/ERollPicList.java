/*
 * Holds the scrolling picture list and its version string, each read from its own JSON key.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ERollPicList extends BaseEntity {
	
	/**
	 * 滚动列表实体类
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("qsq_rollpic_version")
	public String version;
	@SerializedName("qsq_rollpic")
	public List<ERollPic> pics;
}
