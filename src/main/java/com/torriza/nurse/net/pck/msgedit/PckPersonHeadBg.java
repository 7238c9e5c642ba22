/*
 * Has no own fields; toHeadJson and toBgJson each set one of two cmd values and then serialize the
 * base fields.
 */
package com.torriza.nurse.net.pck.msgedit;

public class PckPersonHeadBg extends PckMsgEdit
{
	
	public PckPersonHeadBg() 
	{
	}
	
	public String toHeadJson()
	{
		cmd = 0x2040006;
		return toJson();
	}
	
	public String toBgJson()
	{
		cmd = 0x2040008;
		return toJson();
	}
	

}
