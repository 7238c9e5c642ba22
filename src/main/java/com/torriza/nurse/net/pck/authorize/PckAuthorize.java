/*
 * Subclasses inherit the authorize module path, which BasePck's constructor appends to both URL
 * roots.
 */
package com.torriza.nurse.net.pck.authorize;

import com.torriza.nurse.net.HttpUrls;
import com.torriza.nurse.net.pck.BasePck;

public class PckAuthorize extends BasePck {
	
	@Override
	public String getModul() 
	{
		return HttpUrls.getModulAuthorize();
	}
}
