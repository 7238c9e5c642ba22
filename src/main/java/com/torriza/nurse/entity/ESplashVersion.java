/*
 * Holds the splash images and their version string; each Splash entry carries an image address, a
 * linked address and a note read from JSON.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ESplashVersion extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@SerializedName("version")
	public String version;  //版本号
	@SerializedName("splashs")
	public List<Splash> splashList; //启动页图片集合
	
	class Splash{
		@SerializedName("url")
		public String url;  	 //图片地址
		@SerializedName("suburl")
		public String suburl;    //图片关联地址
		@SerializedName("text")
		public String text;      //图片备注信息
	}
}
