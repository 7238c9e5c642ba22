/*
 * Static data access for the hospital table: a lazily created private instance supplies
 * sqliteDB(), and each lookup maps ID, h_id, name, meet_address, shortname and city_id into an
 * EHospital. Failures are printed and swallowed, so callers see -1, null, an empty string, 0 or a
 * partial list rather than an exception. Lookups by id use the h_id code, while deleteById uses
 * the local ID column.
 */
package com.torriza.nurse.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torriza.nurse.db.DBHelper.BaseColumn;
import com.torriza.nurse.db.DBHelper.HospitalColumn;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.util.GetPublicData;

import java.util.ArrayList;
import java.util.List;

public class HospitalSqlManager extends ASQLManager {

	private static String TabName = "hospital";
	
	private static HospitalSqlManager instance;
	 
	private static HospitalSqlManager getInstance() {
		if (instance == null) {
			instance = new HospitalSqlManager();
		}
		return instance;
	}
	/**
	 * 插入一条数据
	 */
	public static long insert(EHospital hospital) {
		if (hospital == null || TextUtils.isEmpty(hospital.name)) {
			return -1;
		}
		return getInstance().sqliteDB().insert(TabName, null, hospital.buildContentValues());
	}
	/**
	 * 默认每一项为插入，不对已存在的数据进行更新
	 */
	public static void insert(List<EHospital> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (EHospital hospital : list) {
			getInstance().sqliteDB().insert(TabName, null,hospital.buildContentValues());
		}
	}
	/**
	 * 获取指定城市id的全部医院数据
	 */
	public static ArrayList<EHospital> getAll(int cityId) {
		ArrayList<EHospital> list = new ArrayList<EHospital>();
		try {
			// Only hospitals whose city_id equals cityId are read; the id goes in as a bound
			// string argument.
			Cursor cursor = getInstance().sqliteDB().query(TabName, null, HospitalColumn.CITY_ID+"=?", new String[]{cityId+""}, null, null, null,null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {
						EHospital e = new EHospital();
						e.dId = cursor.getInt(cursor.getColumnIndex(BaseColumn.ID));
						e.code = cursor.getInt(cursor.getColumnIndex(HospitalColumn.H_ID));
						e.name = cursor.getString(cursor.getColumnIndex(HospitalColumn.NAME));
						e.address = cursor.getString(cursor.getColumnIndex(HospitalColumn.MEET_ADDRESS));
						e.shortname = cursor.getString(cursor.getColumnIndex(HospitalColumn.SHORT_NAME));
						e.cityCode = cursor.getInt(cursor.getColumnIndex(HospitalColumn.CITY_ID));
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
			// An empty result, whether from no rows or a failed query, starts a fetch through
			// GetPublicData; the empty list is still returned.
			GetPublicData.getHospitalData("0.0.0.0");
		}
		return list;
	}
	
	/**
	 * 根据ID，更新对应数据库表中的数据
	 */
	public static int update(int id,ContentValues values) {
		int up = -1;
		if (values==null||TextUtils.isEmpty(values.getAsString(HospitalColumn.NAME))) {
			return up;
		}
		try {
			up = getInstance().sqliteDB().update(TabName, values,
					BaseColumn.ID+"=?",
					new String[] { id+"" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return up;
	}
	/**
	 * 根据名字查找医院，返回医院编号
	 */
	public int queryIdByName(String name){
		// Unlike its neighbours this is an instance method; it returns the hospital's h_id code,
		// or 0 when no hospital has that name.
		int id = 0;
		EHospital e = queryByName(name);
		if (e!=null) {
			id = e.code;
		}
		return id;
	}
	public static EHospital queryByName(String name){
		EHospital e = null;
		try {
			// Only the first matching row is used; null when none matches or the query throws.
			Cursor cursor = getInstance().sqliteDB().query(TabName, null, HospitalColumn.NAME+"=?", new String[]{name}, null, null, null,null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					e = new EHospital();
					e.dId = cursor.getInt(cursor.getColumnIndex(BaseColumn.ID));
					e.code = cursor.getInt(cursor.getColumnIndex(HospitalColumn.H_ID));
					e.name = cursor.getString(cursor.getColumnIndex(HospitalColumn.NAME));
					e.address = cursor.getString(cursor.getColumnIndex(HospitalColumn.MEET_ADDRESS));
					e.shortname = cursor.getString(cursor.getColumnIndex(HospitalColumn.SHORT_NAME));
					e.cityCode = cursor.getInt(cursor.getColumnIndex(HospitalColumn.CITY_ID));
				}
				cursor.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return e;
	}
	public static String queryNameById(int id){
		// Returns an empty string rather than null when no hospital has that h_id.
		String name = "";
		EHospital e = queryById(id);
		if (e!=null) {
			name = e.name;
		}
		return name;
	}
	public static EHospital queryById(int id){
		EHospital e = null;
		try {
			// Matches h_id, the hospital code, not the local ID column.
			Cursor cursor = getInstance().sqliteDB().query(TabName, null, HospitalColumn.H_ID+"=?", new String[]{id+""}, null, null, null,null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					e = new EHospital();
					e.dId = cursor.getInt(cursor.getColumnIndex(BaseColumn.ID));
					e.code = cursor.getInt(cursor.getColumnIndex(HospitalColumn.H_ID));
					e.name = cursor.getString(cursor.getColumnIndex(HospitalColumn.NAME));
					e.address = cursor.getString(cursor.getColumnIndex(HospitalColumn.MEET_ADDRESS));
					e.shortname = cursor.getString(cursor.getColumnIndex(HospitalColumn.SHORT_NAME));
					e.cityCode = cursor.getInt(cursor.getColumnIndex(HospitalColumn.CITY_ID));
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
			// A null selection removes every hospital row; returns the count, or -1 on failure.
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
			del = getInstance().sqliteDB().delete(TabName, HospitalColumn.NAME+"=?", new String[]{name});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return del;
	}
	
	public static int deleteById(int id){
		// Negative ids return -1 without a query; the delete matches the local ID column, so it
		// takes dId, not code.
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
