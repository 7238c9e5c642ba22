/*
 * Stand-in for com.easemob.EMError of the Easemob IM SDK (not served by any registry): the error
 * codes that the stand-in IM service reports.
 */
package com.easemob;

public class EMError {
	/** Login with an empty name or password. */
	public static final int INVALID_PASSWORD_USERNAME = -1005;
	/** The connection to the service was lost. */
	public static final int CONNECTION_CLOSED = -1011;
	/** The same account logged in on another device. */
	public static final int CONNECTION_CONFLICT = -1014;
}
