/*
 * Opens the service-standard page in WebviewActivity and has no fallback title of its own.
 */
package com.torriza.nurse;

public class ServiceStandardActivity extends WebviewActivity{

	@Override
	public String getUrl() {
		return "http://www.nurse-app.example/nurse_FuWuGuiFan.html";
	}

	@Override
	public String getTitleName() {
		// Null makes WebviewActivity fall back to the app name.
		return null;
	}

}
