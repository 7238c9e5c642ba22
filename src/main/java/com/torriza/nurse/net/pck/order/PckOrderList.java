/*
 * Filtered order list request with isHttps set; number defaults to 20, index to 0 and city to
 * 10000, while hospital, section and status stay 0 unless set.
 */
package com.torriza.nurse.net.pck.order;

import com.google.gson.annotations.Expose;

public class PckOrderList extends PckOrder {
	@Expose
	public int hospital;

	@Expose
	public int section;

	@Expose
	public int status;

	@Expose
	public int number;

	@Expose
	public int index;
	
	@Expose
	public int city;

	public PckOrderList() {
		isHttps = true;
		cmd = 0x2030001;
		number = 20;
		index = 0;
		city = 10000;
	}
}
