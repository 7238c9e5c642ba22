/*
 * Keeps an ordered list of JSON pages. Each page's text goes into ACache under a random
 * 16-character key, and a PageManager holding those keys and a read cursor is stored in the same
 * ACache under getCachePath(). Each operation changes the PageManager and then writes it back, so
 * the order and cursor survive a restart. Reads skip or purge pages whose text has vanished from
 * ACache, and the delete callback removes a dropped page's text.
 */
package com.torriza.nurse.cache;

import android.util.Log;

import com.torriza.nurse.Constant;
import com.torriza.nurse.util.CharacterUtils;

import java.io.File;

public abstract class PageCache {
	private final static int COUNTLIMIT = 16;
	private final static int KEYLENGTH = 16;
	private final static long SIZELIMIT = 1 * 1024 * 1024;//1m
	
	private ACache mCache;
	
	private PageManager mPageManager;
	
	/**
	 * Lets PageManager delete a page's stored text whenever it drops that page from its list.
	 */
	private PageManager.delPageListener listener = new PageManager.delPageListener() {
		
		@Override
		public void onDelelte(String key) {
			mCache.remove(key);
		}
	} ;
	
	/**
	 * getCachePath() runs here before any subclass field is set, so it must not need subclass
	 * state; it names both the directory and the key of the saved PageManager.
	 */
	public PageCache(long sizelimit,int countlimit) {
		File f = new File(Constant.CACHE_FILE_PATH + this.getCachePath());
		mCache = ACache.get(f , sizelimit,countlimit);
		mPageManager = (PageManager) mCache.getAsObject(this.getCachePath());
		if (mPageManager == null) {
			mPageManager = new PageManager(this.getCachePath());
		}
	}
	
	public PageCache(int n_page) {
		mCache = ACache.get(new File(Constant.CACHE_FILE_PATH + this.getCachePath()),SIZELIMIT ,COUNTLIMIT);
		mPageManager = (PageManager) mCache.getAsObject(this.getCachePath());
		if (mPageManager!=null) {
			Log.e("PageCache:","PageCache size:"+Long.toString(mPageManager.pageSize()));
		}
		if (mPageManager == null) {
			mPageManager = new PageManager(this.getCachePath(),n_page);
		}
	}
	
	
	/**
	 * 获取得第一页数据
	 */
	public String getFirstPage() {
		String jsonString= null,key= null;
		key = mPageManager.getFirstPage();
		if(key==null)return null;
		// Saved before reading so the reset cursor persists; if the first page's text is missing,
		// every page is cleared and null is returned.
		mCache.put(mPageManager.getKey(),mPageManager);
		jsonString = mCache.getAsString(key);
		if (jsonString == null) {
			mPageManager.clear(listener);
			mCache.put(mPageManager.getKey(),mPageManager);
		}
		return jsonString;
	}
	
	/**
	 * 获取得下一页数据
	 */
	public String getNextPage(){
		String key ;
		String jsonString = null;
		boolean pagesDropped = false;
		while (true) {
			key = mPageManager.getNextPage();
			if(key==null)return null;
			mCache.put(mPageManager.getKey(),mPageManager);
			jsonString = mCache.getAsString(key);
			if (jsonString != null) {
				break;
			}
			// A page whose text has expired is dropped, and delPage steps the cursor back so the
			// next pass reads the page that followed it.
			mPageManager.delPage(key);
			pagesDropped = true;
		}
		if (pagesDropped) {
			mCache.put(mPageManager.getKey(),mPageManager);
		}
		return jsonString;
	}
	
	/**
	 * 清空缓存后将数据作为第一页
	 */
	public void putFirstPage(String jsonString){
		String key = CharacterUtils.getRandomString(KEYLENGTH);
		mCache.put(key, jsonString,60*60*24*30);
		mPageManager.putFirstPage(key, listener);
		mCache.put(mPageManager.getKey(),mPageManager);
		Log.e("PageCache:","putFirstPage mPageManager LOAD 1 size:"+Long.toString(mPageManager.pageSize()));
	}
	/**
	 * 将数据插入到最前面
	 */
	public void insertPage(String jsonString){
		String key = CharacterUtils.getRandomString(KEYLENGTH);
		mCache.put(key, jsonString,60*60*24*30);
		mPageManager.insertPage(key, listener);
		mCache.put(mPageManager.getKey(),mPageManager);
		Log.e("PageCache:","insertPage mPageManager LOAD 1 size:"+Long.toString(mPageManager.pageSize()));
	}
	
	/**
	 * 将数据添加到后面页中
	 */
	public void addPage(String jsonString){
		String key = CharacterUtils.getRandomString(KEYLENGTH);
		mCache.put(key, jsonString,60*60*24*30);
		mPageManager.addPage(key);
		mCache.put(mPageManager.getKey(),mPageManager);
		Log.e("PageCache:","addPage mPageManager LOAD 1 size:"+Long.toString(mPageManager.pageSize()));
	}
	
	public abstract String getCachePath();
}
