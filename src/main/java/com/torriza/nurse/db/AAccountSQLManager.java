/*
 * Each manager instance caches one DBAccountHelper. It builds a new one, closing the old one
 * first, whenever the application object or the logged-in phone differs from the ones it was built
 * for.
 */
package com.torriza.nurse.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torriza.nurse.MyApplication;

/**
 * Base of the managers of the account's own tables (orders, notices): the DBAccountHelper
 * database of the logged-in phone. When the phone changes, the next call opens that phone's file.
 */
public abstract class AAccountSQLManager {

	static final int DB_VERSION = 1;

	private DBAccountHelper helper;
	private MyApplication helperApp;
	private String helperPhone;

	/**
	 * Synchronized together with release, so the check, the close and the rebuild happen as one
	 * step.
	 */
	protected synchronized SQLiteDatabase sqliteDB() {
		MyApplication app = MyApplication.getInstance();
		String phone = MyApplication.getAccountPhone(app);
		// TextUtils.equals treats two nulls as equal, so remaining logged out keeps the same
		// helper.
		if (helper == null || helperApp != app || !TextUtils.equals(phone, helperPhone)) {
			release();
			helperApp = app;
			helperPhone = phone;
			helper = new DBAccountHelper(app, DB_VERSION);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Closes the database; the next sqliteDB() opens it again.
	 */
	protected synchronized void release() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
}
