/*
 * Sets isHttps and sends a list of order ids to the order module.
 */
package com.torriza.nurse.net.pck.order;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PckCalendarOrder extends PckOrder
{
	@Expose
	public List<Long> orderids;

	
	public PckCalendarOrder()
	{
		isHttps = true;
		cmd = 0x203000E;
	}

}
