/*
 * Stand-in for com.easemob.EMConnectionListener of the Easemob IM SDK (not served by any
 * registry): told when the connection to the IM service is made or lost.
 */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error is one of the EMError codes, EMError.CONNECTION_CONFLICT when logged in elsewhere. */
	void onDisconnected(int error);
}
