/*
 * Checks that Encrypt.encryptToMD5 gives a 32-character lowercase hex MD5 digest, including for
 * the empty string.
 */
package com.mylib.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptTest {

	@Test
	public void md5IsLowerCaseHex() throws Exception {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Encrypt.encryptToMD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Encrypt.encryptToMD5(""));
	}
}
