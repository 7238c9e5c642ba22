/*
 * Subclasses inherit the msgedit module path for both URL roots.
 */
package com.torriza.nurse.net.pck.msgedit;

import com.torriza.nurse.net.HttpUrls;
import com.torriza.nurse.net.pck.BasePck;

public class PckMsgEdit extends BasePck {
	
	@Override
	public String getModul() 
	{
		return HttpUrls.getModulMsgedit();
	}
}
