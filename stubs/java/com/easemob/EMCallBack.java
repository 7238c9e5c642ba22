/*
 * Stand-in for com.easemob.EMCallBack of the Easemob IM SDK (not served by any registry):
 * the result of an asynchronous IM call.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
