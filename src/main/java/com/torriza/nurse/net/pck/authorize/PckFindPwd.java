/*
 * Authorize-module packet with isHttps set that sends phone, authcode and a new password.
 */
package com.torriza.nurse.net.pck.authorize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PckFindPwd extends PckAuthorize 
{
	@Expose
	@SerializedName("authcode")
	public String authcode;

	@Expose
	@SerializedName("phone")
	public String phone;
	
	/**
	 * Sent under the key new, the same as PckChangePwd; the other two annotations only restate the
	 * field names.
	 */
	@Expose
	@SerializedName("new")
	public String newPwd;
	
	public PckFindPwd()
	{
		isHttps = true;
		cmd = 0x2020007;
	}
}
