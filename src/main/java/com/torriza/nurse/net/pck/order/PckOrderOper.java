/*
 * Sends one orderid under whichever of nine cmd values the chosen toXxxJson method writes just
 * before serializing. The constructor leaves cmd at 0, so calling toJson directly sends 0. cmd
 * keeps the last value written, so reusing an instance for another action needs another toXxxJson
 * call.
 */
package com.torriza.nurse.net.pck.order;

import com.google.gson.annotations.Expose;

public class PckOrderOper extends PckOrder 
{
	@Expose
	public long orderid;
	
	public PckOrderOper()
	{
		isHttps = true;
	}
	
	public String toChangeJson()
	{
		cmd = 0x2030002;
		return toJson();
	}
	
	public String toReadyJson()
	{
		cmd = 0x2030003;
		return toJson();
	}
	
	public String toStartJson()
	{
		cmd = 0x2030004;
		return toJson();
	}
	
	public String toEndJson()
	{
		cmd = 0x2030005;
		return toJson();
	}
	
	public String toDetailJson()
	{
		cmd = 0x2030007;
		return toJson();
	}
	
	public String toIngoreJson()
	{
		cmd = 0x2030009;
		return toJson();
	}
	
	public String toKnockJson()
	{
		cmd = 0x203000A;
		return toJson();
	}
	
	public String toPauseJson()
	{
		cmd = 0x203000C;
		return toJson();
	}
	
	public String toResumeJson()
	{
		cmd = 0x203000D;
		return toJson();
	}
	
}
