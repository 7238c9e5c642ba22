/*
 * Opens the shared axpz.db holding the hospital and city tables, creating them with CREATE TABLE
 * IF NOT EXISTS from the nested column constants. CitySqlManager and HospitalSqlManager import
 * these column classes to name their columns.
 */
package com.torriza.nurse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.util.PreferenceUtil;

public class DBHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "axpz.db";

	static final String TABLES_NAME_HOSPITAL = "hospital";
	static final String TABLES_NAME_CITY = "city";
	
	public DBHelper(Context context, int version) {
		this(context, DATABASE_NAME, null, version);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Before creation re-runs, an upgrade stores empty strings under the version_city and
		// version_hospital preferences; existing tables are left as they are.
		PreferenceUtil.saveString(MyApplication.getInstance(), "version_city", "");
		PreferenceUtil.saveString(MyApplication.getInstance(), "version_hospital", "");
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		createTableForHospital(db);
		createTableForCity(db);
	}

	/**
	 * ID name inherited by both column classes, so HospitalColumn.ID and CityColumn.ID resolve to
	 * it.
	 */
	class BaseColumn {
		public static final String ID = "ID";
	}
	
	void createTableForHospital(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLES_NAME_HOSPITAL+" ("
				+ BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HospitalColumn.H_ID + " INTEGER, "+ HospitalColumn.NAME + " TEXT, "
						+ HospitalColumn.SHORT_NAME + " TEXT, "+ HospitalColumn.MEET_ADDRESS + " TEXT, "
						+ HospitalColumn.CITY_ID + " INTEGER )";
		db.execSQL(sql);
	}
	public class HospitalColumn extends BaseColumn {
		public static final String H_ID = "h_id";
		public static final String NAME = "name";
		public static final String SHORT_NAME = "shortname";
		public static final String CITY_ID = "city_id";
		public static final String MEET_ADDRESS = "meet_address";
	}
	
	void createTableForCity(SQLiteDatabase db) {
		// The city table keeps a c_id code and a name besides the local autoincrement ID.
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLES_NAME_CITY+" ("
				+ BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CityColumn.C_ID + " INTEGER, "+ CityColumn.NAME + " TEXT )";
		db.execSQL(sql);
	}
	public class CityColumn extends BaseColumn {
		public static final String C_ID = "c_id";
		public static final String NAME = "name";
	}
}
