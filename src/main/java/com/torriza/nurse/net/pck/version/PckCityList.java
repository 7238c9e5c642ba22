package com.torriza.nurse.net.pck.version;

public class PckCityList extends PckVersion
{
	
	public PckCityList()
	{
		cmd = 0x2010006;
		// Replaces the app version name set in BasePck with a fixed string.
		version = "0.0.0.0";
	}
}
