/*
 * Describes an available app update read from JSON: the version, download address, change notes,
 * size as a string and the isForce flag.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

public class EVersion extends BaseEntity  {

	/**
	 * 版本信息实体类
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("version")
	public String appNewVersion; //版本号
	@SerializedName("url")
	public String appDownloadUrl; // 更新地址
	@SerializedName("text")
	public String appContent; // 更新内容
	@SerializedName("size")
	public String appSize; // 文件大小(0表示不知道)
	@SerializedName("force")
	public int isForce;	// 强制更新标志位(1强制更新 0不强制更新)
}
