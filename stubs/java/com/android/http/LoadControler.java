/*
 * Stand-in for com.android.http.LoadControler of the outside "RequestManager over Volley" library
 * (no registry serves it): the handle of one request, which can cancel it.
 */
package com.android.http;

import com.android.volley.Request;

public class LoadControler {

	private Request<?> request;

	LoadControler(Request<?> request) {
		this.request = request;
	}

	/** After cancel the listener is not called for this request. */
	public void cancel() {
		request.cancel();
	}
}
