/*
 * Authorize-module packet whose only own serialized field is phone.
 */
package com.torriza.nurse.net.pck.authorize;

import com.google.gson.annotations.Expose;

public class PckAuthcode extends PckAuthorize {
	@Expose
	public String phone;

	public PckAuthcode() {
		cmd = 0x2020001;
	}
}
