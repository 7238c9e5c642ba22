/*
 * Resolves server URL roots and module paths. Each getter reads its own preference key and falls
 * back to the matching constant when the key is unset, so a stored value overrides the built-in
 * default without a rebuild.
 */
package com.torriza.nurse.net;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.util.PreferenceUtil;

public class HttpUrls {

	public static final String URLDEFAULT_HTTP = "http://www.carehome.example";

	public static final String URLDEFAULT_HTTPS = "https://www.carehome.example";

	// 模块名
	public static final String DEFAULT_URL_MODUL_AUTHORIZE = "/nurse/1/authorize";
	public static final String DEFAULT_URL_MODUL_ORDER = "/nurse/1/order";
	public static final String DEFAULT_URL_MODUL_MSGEDIT = "/nurse/1/msgedit";
	public static final String DEFAULT_URL_MODUL_VERSION = "/nurse/1/version";

	/**
	 * Plain-HTTP root; the key "http_url_root" overrides URLDEFAULT_HTTP.
	 */
	public static String getURLRoot() {
		return PreferenceUtil.getString(MyApplication.getInstance(),
				"http_url_root", URLDEFAULT_HTTP);
	}

	/**
	 * HTTPS root, read from a separate key so both schemes can be changed independently.
	 */
	public static String getURLSRoot() {
		return PreferenceUtil.getString(MyApplication.getInstance(),
				"https_url_root", URLDEFAULT_HTTPS);
	}

	/**
	 * Module paths start with a slash and carry no host, so they are meant to be appended to one
	 * of the roots above.
	 */
	public static String getModulAuthorize() {
		return PreferenceUtil.getString(MyApplication.getInstance(),
				"url_modul_authorize", DEFAULT_URL_MODUL_AUTHORIZE);
	}

	public static String getModulOrder() {
		return PreferenceUtil.getString(MyApplication.getInstance(),
				"url_modul_order", DEFAULT_URL_MODUL_ORDER);
	}

	public static String getModulMsgedit() {
		return PreferenceUtil.getString(MyApplication.getInstance(),
				"url_modul_msgedit", DEFAULT_URL_MODUL_MSGEDIT);
	}
	public static String getModulVersion() {
		return PreferenceUtil.getString(MyApplication.getInstance(),
				"url_modul_version", DEFAULT_URL_MODUL_VERSION);
	}
}
