/*
 * Order request with isHttps set, where number defaults to 2.
 */
package com.torriza.nurse.net.pck.order;

import com.google.gson.annotations.Expose;

public class PckHomeOrder extends PckOrder
{
	@Expose
	public int number;
	
	public PckHomeOrder() {
		isHttps = true;
		cmd = 0x203000B;
		number = 2;
	}

}
