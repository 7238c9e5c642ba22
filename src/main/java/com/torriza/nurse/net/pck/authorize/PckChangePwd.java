/*
 * Authorize-module packet with isHttps set that carries the old and new passwords.
 */
package com.torriza.nurse.net.pck.authorize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PckChangePwd extends PckAuthorize 
{
	@Expose
	public String old;

	/**
	 * Java cannot name a field new, so SerializedName maps newPwd to that key.
	 */
	@Expose
	@SerializedName("new") 
	public String newPwd;
	
	public PckChangePwd()
	{
		isHttps = true;
		cmd = 0x2020005;
	}
	
}
