/*
 * Msgedit request with no own fields beyond cmd, imei and version.
 */
package com.torriza.nurse.net.pck.msgedit;

public class PckServiceHospitalList extends PckMsgEdit {

	public PckServiceHospitalList() 
	{
		cmd = 0x204000D;
	}
}
