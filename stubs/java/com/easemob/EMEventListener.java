/*
 * Stand-in for com.easemob.EMEventListener of the Easemob IM SDK (not served by any registry):
 * receives the chat events of the IM service.
 */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
