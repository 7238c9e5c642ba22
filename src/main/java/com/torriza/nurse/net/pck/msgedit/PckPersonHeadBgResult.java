/*
 * Sends result, hashkey and errmsg under one of two cmd values, chosen by calling toHeadJson or
 * toBgJson.
 */
package com.torriza.nurse.net.pck.msgedit;

import com.google.gson.annotations.Expose;

public class PckPersonHeadBgResult extends PckMsgEdit 
{
	@Expose
	public int result;
	
	@Expose
	public String hashkey;
	
	@Expose
	public String errmsg;
	
	public PckPersonHeadBgResult() 
	{
		// errmsg starts empty, so it is written to the JSON even when no message was set.
		errmsg = "";
	}
	
	public String toHeadJson()
	{
		cmd = 0x2040007;
		return toJson();
	}
	
	public String toBgJson()
	{
		cmd = 0x2040009;
		return toJson();
	}
}
