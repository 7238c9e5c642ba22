/*
 * Holds a signed-in account as Gson parses it: identity, login ticket and cookie, profile images,
 * messaging credentials, phone, city and the hospitals linked to the account.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EAccount extends BaseEntity {
	
	/**
	 * 用户实体类
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("userid")
	public long uid;    //用户id
	@SerializedName("name")
	public String name; //用户名称
	@SerializedName("identify")
	public String identify;  //用户身份证
	public String ticket; 	 //登录tiket
	@SerializedName("Cookie")
	public String cookie;    //用户cookie
	public int appnum;       //护理个数	
	public int wchatnum;     //公众号个数
	@SerializedName("headurl")
	public String headUrl;   //护理头像	
	@SerializedName("bgurl")
	public String bgUrl;     //背景图片
	@SerializedName("subaccount")
	public String imSubAccount;
	@SerializedName("subtoken")
	public String imSubtoken;
	@SerializedName("voipaccount")
	public String imVoipAccount;
	@SerializedName("voippasswd")
	public String imViopPwd;
	@SerializedName("phone")
	public String phone;
	@SerializedName("workIdentify")
	public String workIdentify;
	@SerializedName("nurseIdentify")
	public String nurseIdentify;
	@SerializedName("city")
	public int city;
	
	/**
	 * Each entry is an ENurseHospital carrying a hospital code and a type.
	 */
	@SerializedName("hospitals")
	public ArrayList<ENurseHospital> hospitals;
}
