/*
 * Msgedit request with no own fields, only cmd, imei and version.
 */
package com.torriza.nurse.net.pck.msgedit;

public class PckGetFreeDate extends PckMsgEdit {
	
	public PckGetFreeDate() {
		cmd = 0x2040002;
	}
}
