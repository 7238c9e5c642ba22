/*
 * Every subclass shares one static DBHelper, which is guarded by the class lock and rebuilt only
 * when the application object changes.
 */
package com.torriza.nurse.db;

import android.database.sqlite.SQLiteDatabase;

import com.torriza.nurse.MyApplication;

/**
 * Base of the managers of the shared tables (city, hospital): all use the one DBHelper database.
 */
public abstract class ASQLManager {

	static final int DB_VERSION = 1;

	/**
	 * Static, so all managers share a single helper and a single open database.
	 */
	private static DBHelper helper;
	private static MyApplication helperApp;

	/**
	 * The shared database, opened for writing on first use.
	 */
	protected SQLiteDatabase sqliteDB() {
		synchronized (ASQLManager.class) {
			if (helper == null || helperApp != MyApplication.getInstance()) {
				helperApp = MyApplication.getInstance();
				helper = new DBHelper(helperApp, DB_VERSION);
			}
			return helper.getWritableDatabase();
		}
	}
}
