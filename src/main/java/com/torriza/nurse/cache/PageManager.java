/*
 * Holds the ordered page keys and a read cursor for one PageCache, which serializes the whole
 * object after each change. getFirstPage resets the cursor and getNextPage advances it; both
 * return null past the end. Methods that drop pages report each removed key to a delPageListener
 * so the caller can delete that page's data.
 */
package com.torriza.nurse.cache;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//PageManager管理每个页面
public class PageManager implements Serializable {
	private static final long serialVersionUID = -9050726711585916368L;
	private String mKey = null;//File cache save in ACache by mKey ,mPages save in File cache key.
	/**
	 * addPage stops at mMaxPage pages, while insertPage lets the list grow to mMaxPage*10.
	 */
	private int mMaxPage = 5;
	private int mCurrent = 0;
	
	List<Page> mPages = null;
	
	public PageManager(String key){
		mKey = key;
		mMaxPage = 5;
		mPages = new LinkedList<Page>();
	}
	
	public PageManager(String key,int n_page){
		mKey = key;
		mMaxPage = n_page;
		mPages = new LinkedList<Page>();
	}
	
	public String getKey(){
		return mKey;
	}
	
	public String getFirstPage(){
		mCurrent = 0;
		if (mCurrent >=mPages.size()) {return null;}
		return mPages.get(mCurrent).m_key;
	}
	public String getNextPage(){
		// Calls past the end keep raising the cursor; getFirstPage, putFirstPage, insertPage or
		// clear set it back to 0.
		mCurrent++;//获取下一页
		if (mCurrent >=mPages.size()) {return null;}//已经是最后的啦
		return mPages.get(mCurrent).getKey();
	}
	
	public void putFirstPage(String cachekey,delPageListener listener){
		mCurrent = 0;
		for (Page page : mPages) {
			listener.onDelelte(page.getKey());
		}
		mPages.clear();
		mPages.add(new Page(cachekey));
	}
	
	public void insertPage(String cachekey,delPageListener listener){
		int size = mPages.size();
		mCurrent = 0;
		//插入到最前面
		mPages.add(0,new Page(cachekey));
		// size is the count before the insert, so with mMaxPage 5 a list of 50 becomes 51, and
		// index 50, the old last page, is removed, leaving 50.
		if (size>= mMaxPage*10) {//大于缓存长度则删除最后一页
			listener.onDelelte(mPages.get(size).getKey());
			mPages.remove(size);
		}
	}
	
	public void addPage(String cachekey){
		if( mPages.size()<mMaxPage){
			mPages.add(new Page(cachekey));
		}
	}
	
	public int pageSize(){
		return mPages.size();
	}
	
	public void delPage(String key){
		Iterator<Page> listIterator= mPages.iterator(); 
		int i = 0;
    	while(listIterator.hasNext()){ 
    		Page page = listIterator.next();
    		// Matches by reference, which holds for keys returned by getNextPage because they are
    		// the stored String objects.
    		if (page.getKey() == key) {
    			listIterator.remove();
    			// The cursor steps back with the pages behind it, so getNextPage reads the page
    			// that moved into the removed one's place.
    			if (i <= mCurrent) mCurrent--;
    		} else {
    			i++;
    		}
    	}
	}
	
	public void clear(delPageListener listener){
		mCurrent = 0;
		for (Page page : mPages) {
			listener.onDelelte(page.getKey());
		}
		mPages.clear();
	}

	class Page implements Serializable{
		private static final long serialVersionUID = 973231616010313508L;
		private String m_key;
		
		public Page(String key){
			m_key = key;
		}
		
		public String getKey(){
			return m_key;
		}
	}
	
	public interface delPageListener{
		public void onDelelte(String key);
	}
}
