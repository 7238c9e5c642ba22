/*
 * Subclasses inherit the version module path for both URL roots.
 */
package com.torriza.nurse.net.pck.version;

import com.torriza.nurse.net.HttpUrls;
import com.torriza.nurse.net.pck.BasePck;

public class PckVersion extends BasePck
{	
	@Override
	public String getModul() 
	{
		return HttpUrls.getModulVersion();
	}

}
