/*
 * Order-module packet with isHttps set that sends a case record tied to an orderid and a userid.
 */
package com.torriza.nurse.net.pck.order;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PckAddCase extends PckOrder
{
	@Expose
	public long orderid;
	
	@Expose
	public long userid;

	/**
	 * A list of integer codes; if it is left unset it stays null and Gson leaves the type key out.
	 */
	@Expose
	public ArrayList<Integer> type;
	
	@Expose
	public String doctor;
	
	@Expose
	public int hospital;
	
	@Expose
	public String department;
	
	@Expose
	public String diagnosis;
	
	@Expose
	public String drug;
	
	@Expose
	public String describe;
	
	@Expose
	public String address;
	
	public PckAddCase() {
		isHttps = true;
		cmd = 0x2030006;
	}
}
