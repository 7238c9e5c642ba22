/*
 * Base for every request packet: a subclass picks its module through getModul, sets cmd and its
 * own exposed fields, and toJson writes those fields as the JSON body. The constructor builds the
 * plain and secure addresses from that module only once, so later changes to modul do not change
 * them.
 */
package com.torriza.nurse.net.pck;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.net.HttpUrls;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public abstract class BasePck {
	protected String url = "";
	protected String urls = "";
	
	public boolean isHttps = false;
	public String modul = "";
	
	@Expose
	public int cmd;
	
	/**
	 * The IMEI and version name are read from the application instance each time a packet is
	 * built.
	 */
	@Expose
	public String imei = MyApplication.getInstance().getIMEI();
	
	@Expose
	public String version = MyApplication.getInstance().getVersionName();
	
	public BasePck()
	{
		// getModul runs before any subclass constructor body or field initializer, so an override
		// must not rely on subclass state.
		modul = getModul();
		url = HttpUrls.getURLRoot() + modul;
		urls = HttpUrls.getURLSRoot() + modul;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	abstract public String getModul();
	
	/**
	 * Serializes only the fields marked with {@link Expose}; returns an empty string on failure.
	 */
	public String toJson() {
		String result = "";
		try {
			// url, urls, isHttps and modul have no Expose annotation, so they stay out of the
			// JSON.
			Gson gson = new GsonBuilder() .excludeFieldsWithoutExposeAnnotation().create();
	        result = gson.toJson(this);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}
}
