/*
 * One hospital list goes out under either of two cmd values: toAddJson and toDeleteJson each set
 * cmd and then serialize, so cmd keeps whichever value was used last.
 */
package com.torriza.nurse.net.pck.msgedit;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PckHospitalOper extends PckMsgEdit
{
	@Expose
	public List<Hospital> hospitals;
	
	public PckHospitalOper() 
	{
		// Starts empty so callers can add entries, and a list that was never filled still
		// serializes as [].
		hospitals = new ArrayList<Hospital>();
	}
	
	public String toAddJson()
	{
		cmd = 0x204000B;
		return toJson();
	}
	
	public String toDeleteJson()
	{
		cmd = 0x204000C;
		return toJson();
	}
	
	public class Hospital
	{
		@Expose
		public int cityid;	//城市id
		
		@Expose
		public int hospitalid;	//医院id
	}
}
