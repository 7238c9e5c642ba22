/*
 * Authorize-module packet that sends phone under a different cmd than PckAuthcode.
 */
package com.torriza.nurse.net.pck.authorize;

import com.google.gson.annotations.Expose;

public class PckAuthcodeFindPwd extends PckAuthorize {
	@Expose
	public String phone;

	public PckAuthcodeFindPwd() {
		cmd = 0x2020006;
	}
}
