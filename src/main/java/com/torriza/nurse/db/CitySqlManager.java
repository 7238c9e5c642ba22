/*
 * Static data access for the city table: each method goes through one lazily created instance
 * whose sqliteDB() runs the insert, query, update or delete. Queries map the ID, name and c_id
 * columns into ECity objects and swallow exceptions, returning what was read so far or null.
 * getAll also starts a fetch through GetPublicData when it yields no rows.
 */
package com.torriza.nurse.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torriza.nurse.db.DBHelper.BaseColumn;
import com.torriza.nurse.db.DBHelper.CityColumn;
import com.torriza.nurse.entity.ECity;
import com.torriza.nurse.util.GetPublicData;

import java.util.ArrayList;
import java.util.List;

public class CitySqlManager extends ASQLManager {

	private static String TabName = "city";
	
	private static CitySqlManager instance;
	 
	private static CitySqlManager getInstance() {
		if (instance == null) {
			instance = new CitySqlManager();
		}
		return instance;
	}
	/**
	 * 插入数据
	 */
	public static long insert(ECity city) {
		if (city == null || TextUtils.isEmpty(city.name)) {
			return -1;
		}
		return getInstance().sqliteDB().insert(TabName, null, city.buildContentValues());
	}
	/**
	 * 默认每一项为插入，不对已存在的数据进行更新
	 */
	public static void insert(List<ECity> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (ECity city : list) {
			getInstance().sqliteDB().insert(TabName, null,city.buildContentValues());
		}
	}
	/**
	 * 获取全部数据
	 */
	public static ArrayList<ECity> getAll() {
		ArrayList<ECity> list = new ArrayList<ECity>();
		try {
			Cursor cursor = getInstance().sqliteDB().query(TabName, null, null, null, null, null, null,null);
			if (cursor != null) {
				// moveToFirst positions on the first row, and the count check keeps the do-while
				// from reading an empty cursor.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {
						ECity e = new ECity();
						e.dId = cursor.getInt(cursor.getColumnIndex(BaseColumn.ID));
						e.name = cursor.getString(cursor.getColumnIndex(CityColumn.NAME));
						e.code = cursor.getInt(cursor.getColumnIndex(CityColumn.C_ID));
						list.add(e);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//网络请求
		if(list==null||list.size()==0){
			// The list returned is the one read above; this call only starts the fetch.
			GetPublicData.getCityData("0.0.0.0");
		}
		return list;
	}
	
	/**
	 * Values without a non-empty name are refused with -1; otherwise returns the updated row count
	 * for the matching local ID, or -1 if the call throws.
	 */
	public static int updat(int id,ContentValues values) {
		int rows = -1;
		if (values==null||TextUtils.isEmpty(values.getAsString(CityColumn.NAME))) {
			return rows;
		}
		try {
			rows = getInstance().sqliteDB().update(TabName, values,
					BaseColumn.ID+"=?",
					new String[] { id+"" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}
	/**
	 * 根据名字查找城市
	 */
	public static ECity queryByName(String name){
		// Only the first row with that name is returned; null when none matches or the query
		// throws.
		ECity e = null;
		try {
			Cursor cursor = getInstance().sqliteDB().query(TabName, null, CityColumn.NAME+"=?", new String[]{name}, null, null, null,null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					e = new ECity();
					e.dId = cursor.getInt(cursor.getColumnIndex(BaseColumn.ID));
					e.name = cursor.getString(cursor.getColumnIndex(CityColumn.NAME));
					e.code = cursor.getInt(cursor.getColumnIndex(CityColumn.C_ID));
				}
				cursor.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return e;
	}
	/**
	 * Looks up by the c_id column rather than the local ID.
	 */
	public static ECity queryByCode(int code){
		ECity e = null;
		try {
			Cursor cursor = getInstance().sqliteDB().query(TabName, null, CityColumn.C_ID+"=?", new String[]{code+""}, null, null, null,null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					e = new ECity();
					e.dId = cursor.getInt(cursor.getColumnIndex(BaseColumn.ID));
					e.name = cursor.getString(cursor.getColumnIndex(CityColumn.NAME));
					e.code = cursor.getInt(cursor.getColumnIndex(CityColumn.C_ID));
				}
				cursor.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return e;
	}
	
	public static int deleteAll(){
		int del = -1;
		try {
			// A null selection deletes every row; returns the removed count, or -1 on failure.
			del = getInstance().sqliteDB().delete(TabName,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return del;
	}
	
	public static int deleteByName(String name){
		if (TextUtils.isEmpty(name)) {
			return -1;
		}
		int del = -1;
		try {
			del = getInstance().sqliteDB().delete(TabName, CityColumn.NAME+"=?", new String[]{name});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return del;
	}
	
	public static int deleteById(int id){
		// Negative ids are rejected with -1; the match is on the local ID column, not c_id.
		if (id<0) {
			return -1;
		}
		int del = -1;
		try {
			del = getInstance().sqliteDB().delete(TabName, BaseColumn.ID+"=?", new String[]{id+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return del;
	}
}
