/*
 * Wraps one lazily created ACache, opened on the key-cache directory with a 1 MB size limit and
 * 16-entry count limit, behind a shared singleton offering string get and timed put.
 */
package com.torriza.nurse.cache;

import com.torriza.nurse.Constant;

import java.io.File;

public class KeyCache {
	private final static int COUNTLIMIT = 16;
	private final static long SIZELIMIT = 1 * 1024 * 1024;//1m
	private ACache mCache ;
	public static KeyCache keycache=null;
	private KeyCache(){
		mCache = ACache.get(new File(Constant.CACHE_FILE_KEYCACHE),SIZELIMIT, COUNTLIMIT);
	}
	
	public static KeyCache getInstance(){
		if (keycache==null) {
			keycache=new KeyCache();
		}
		return keycache;
	}
	
	public String get(String k){
		return mCache.getAsString(k);
	}
	
	public void put(String k,String v,int time){
		mCache.put(k, v, time);
	}
}
