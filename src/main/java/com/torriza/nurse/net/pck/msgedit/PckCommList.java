/*
 * Msgedit list request where number defaults to 20 and index to Java's default of 0.
 */
package com.torriza.nurse.net.pck.msgedit;

import com.google.gson.annotations.Expose;

public class PckCommList extends PckMsgEdit {
	@Expose
	public int number;
	
	@Expose
	public int index;

	public PckCommList() {
		cmd = 0x2040005;
		number = 20;
	}
}
