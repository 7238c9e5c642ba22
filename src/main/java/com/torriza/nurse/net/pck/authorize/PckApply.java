/*
 * Registration request in the authorize module that sends six applicant fields together with cmd,
 * imei and version.
 */
package com.torriza.nurse.net.pck.authorize;

import com.google.gson.annotations.Expose;

public class PckApply extends PckAuthorize
{
	@Expose
	public String name;
	@Expose
	public int sex;
	@Expose
	public String phone;
	@Expose
	public String identify;
	@Expose
	public String workIdentify;
	@Expose
	public String nurseIdentify;
	
	public PckApply()
	{
		cmd = 0x2020002;
	}
	
}
