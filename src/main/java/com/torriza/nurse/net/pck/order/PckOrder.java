/*
 * Subclasses inherit the order module path for both URL roots.
 */
package com.torriza.nurse.net.pck.order;

import com.torriza.nurse.net.HttpUrls;
import com.torriza.nurse.net.pck.BasePck;

public class PckOrder extends BasePck {

	@Override
	public String getModul() 
	{
		return HttpUrls.getModulOrder();
	}
}
