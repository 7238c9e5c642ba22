/*
 * Activity that displays another fixed page through the inherited WebviewActivity, with no title.
 */
package com.torriza.nurse;

public class AgreeServiceActivity extends WebviewActivity {

	@Override
	public String getUrl() {
		return "http://www.carehub.example/fuwuxieyi.html";
	}

	@Override
	public String getTitleName() {
		return null;
	}

}
