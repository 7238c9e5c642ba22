/*
 * Msgedit packet that carries one text field plus the base fields.
 */
package com.torriza.nurse.net.pck.msgedit;

import com.google.gson.annotations.Expose;

public class PckFeedback extends PckMsgEdit 
{
	@Expose
	public String text;

	public PckFeedback() 
	{
		cmd = 0x204000A;
	}
}
