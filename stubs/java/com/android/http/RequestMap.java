/*
 * Stand-in for com.android.http.RequestMap of the outside "RequestManager over Volley" library
 * (no registry serves it): the parameters of a multipart POST, strings and files.
 */
package com.android.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestMap {

	/** Each entry is { key, value }: value is a String or a File. A key may repeat. */
	List<Object[]> entries = new ArrayList<Object[]>();

	public void put(String key, String value) {
		entries.add(new Object[] { key, value });
	}

	public void put(String key, File file) {
		entries.add(new Object[] { key, file });
	}
}
