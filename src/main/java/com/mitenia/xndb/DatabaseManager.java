/*
 * Holds one SQLiteOpenHelper behind a synchronized singleton; initializeInstance must run before
 * getInstance, which otherwise throws IllegalStateException.
 */
package com.mitenia.xndb;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天数据库的唯一入口：所有读写共用一个 SQLiteOpenHelper
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private final SQLiteOpenHelper helper;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance != null) {
			// Re-initialising closes the previous helper's database before the new helper takes
			// over.
			instance.helper.close();
		}
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized");
		}
		return instance;
	}

	/**
	 * Both open calls return the helper's cached database, opened on first use; closeDatabase
	 * closes it for every caller at once.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		return helper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase readDatabase() {
		return helper.getReadableDatabase();
	}

	public synchronized void closeDatabase() {
		helper.close();
	}
}
