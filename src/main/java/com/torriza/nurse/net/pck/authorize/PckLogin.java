/*
 * Sets isHttps and sends name and passwd along with the base fields.
 */
package com.torriza.nurse.net.pck.authorize;

import com.google.gson.annotations.Expose;

public class PckLogin extends PckAuthorize
{
	@Expose
	public String name;
	@Expose
	public String passwd;
	
	public PckLogin()
	{
		isHttps = true;
		cmd = 0x2020003;
	}
}
