/*
 * Sends only cmd, imei and version to the authorize module.
 */
package com.torriza.nurse.net.pck.authorize;

public class PckLogout extends PckAuthorize
{
	public PckLogout()
	{
		cmd = 0x2020004;
	}

}
