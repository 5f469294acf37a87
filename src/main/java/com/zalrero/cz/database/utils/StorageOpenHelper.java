package com.zalrero.cz.database.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database, the file SplashActivity copies from the shipped asset on first start.
 */
public class StorageOpenHelper {

	public static final String DB_PATH = "//data/data/com.zalrero.cz/databases/cedadacz";

	private SQLiteDatabase mDatabase;

	public synchronized SQLiteDatabase getDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return mDatabase;
	}
}
