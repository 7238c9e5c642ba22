/*
 * Opens a per-account SQLite database whose file name joins the account phone from MyApplication
 * to axpz.db with an underscore, so each account keeps its own contact, order and notice tables.
 * Creation and upgrade run the same CREATE TABLE IF NOT EXISTS statements, built from the
 * column-name constants in the nested classes.
 */
package com.torriza.nurse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torriza.nurse.MyApplication;

public class DBAccountHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "axpz.db";

	static final String TABLES_NAME_CONTACT = "contacts";
	static final String TABLES_NAME_ORDER_NEW = "order_new";
	static final String TABLES_NAME_NOTICE = "notice";
	
	public DBAccountHelper(Context context, int version) {
		// For an account phone value P the file is P_axpz.db, separate from DBHelper's shared
		// axpz.db.
		this(context, MyApplication.getAccountPhone(context) + "_" + DATABASE_NAME, null, version);
	}

	public DBAccountHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only adds tables that do not yet exist; tables already present keep their
		// columns, since no ALTER or DROP runs.
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		createTableForContacts(db);
		createTableForOrder(db);
		createTableForNotice(db);
	}

	/**
	 * Primary-key column name for the three tables; it is a separate class from
	 * DBHelper.BaseColumn, though both use ID.
	 */
	class BaseColumn {
		public static final String ID = "ID";
	}
	
	void createTableForContacts(SQLiteDatabase db) {
		// ID autoincrements; the LONG type name gets NUMERIC affinity under SQLite's type-name
		// rules.
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLES_NAME_CONTACT+" ("
				+ BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ContactsColumn.USERID + " LONG, "+ ContactsColumn.USERNAME + " TEXT, "
						+ ContactsColumn.PHONE + " TEXT, "+ ContactsColumn.IDENTITY_ID + " TEXT )";
		db.execSQL(sql);
	}
	public class ContactsColumn extends BaseColumn {
		public static final String USERID = "userid";
		public static final String USERNAME = "username";
		public static final String PHONE = "phone";
		public static final String IDENTITY_ID = "identityID";
		public static final String UNREAD_NUM = "unreadCount";
	}
	
	void createTableForOrder(SQLiteDatabase db) {
		// Order and appointment dates go in numeric LONG columns, while user, hospital and package
		// names are TEXT.
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLES_NAME_ORDER_NEW+" ("
				+ BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ OrderColumn.OrderID + " LONG, "
				+ OrderColumn.HospitalID + " INTEGER, " + OrderColumn.PackageID + " INTEGER, "
				+ OrderColumn.HospitalName + " TEXT, " + OrderColumn.PackageName + " TEXT, "
				+ OrderColumn.OrderDate + " LONG, " + OrderColumn.AppointDate + " LONG, "
				+ OrderColumn.UserName + " TEXT, " + OrderColumn.UserType + " INTEGER )";
		db.execSQL(sql);
	}
	/**
	 * Column names for order_new; username repeats the contacts column name but lives in a
	 * different table.
	 */
	public class OrderColumn extends BaseColumn {
		public static final String OrderID = "orderid";
		public static final String HospitalID = "hospital_id";
		public static final String PackageID = "pckid";
		public static final String HospitalName = "hospital_name";
		public static final String PackageName = "pckname";
		public static final String OrderDate = "orderdate";
		public static final String AppointDate = "appoint_date";
		public static final String UserName = "username";
		public static final String UserType = "user_type";
	}
	
	void createTableForNotice(SQLiteDatabase db) {
		// Each notice row stores date as LONG and type, level and status as INTEGER alongside the
		// message text.
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLES_NAME_NOTICE+" ("
				+ BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NoticeColumn.Date + " LONG, "+ NoticeColumn.Type + " INTEGER, "
				+ NoticeColumn.Level + " INTEGER, "+ NoticeColumn.Message + " TEXT, "
				+ NoticeColumn.Status + " INTEGER )";
		db.execSQL(sql);
	}
	public class NoticeColumn extends BaseColumn {
		public static final String Date = "date";
		public static final String Type = "type";
		public static final String Level = "level";
		public static final String Message = "message";
		public static final String Status = "status";
	}
}
