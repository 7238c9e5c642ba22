/*
 * Describes one downloaded image: thumbnail and original addresses, a file address, a business
 * type id and a name tied to the original, each read from its own JSON key.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

public class EImage extends BaseEntity {

	/**
	 * 数据下载图片实体类
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("qsq_thumbnail")
	public String thumbUrl; // 缩略图地址
	@SerializedName("qsq_original")
	public String origiUrl; // 原图地址
	@SerializedName("fileurl")
	public String fileUrl; // 缩略图地址
	@SerializedName("type_id")
	public String typeId; 	// 图片类型(业务类型id)
	@SerializedName("webname")
	public String webName; // 原图关联名称
}
