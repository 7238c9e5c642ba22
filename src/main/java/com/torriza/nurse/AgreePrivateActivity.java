/*
 * Activity that displays a fixed page through the inherited WebviewActivity, with no title.
 */
package com.torriza.nurse;

public class AgreePrivateActivity extends WebviewActivity {

	@Override
	public String getUrl() {
		return "http://www.carehub.example/yinsitiaokuan.html";
	}

	@Override
	public String getTitleName() {
		return null;
	}

}
