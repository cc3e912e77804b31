/*
 * Keeps one helper for the download.db SQLite database, whose only table, fileDownloading, records
 * each download's name, appid, URL, save path, file name, byte counts and status.
 */
package com.jalrerio.sqlCtrl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that racing threads still share one helper; the helper holds the application
	 * context, not the caller's.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE fileDownloading(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, appid TEXT, downloadUrl TEXT, savePath TEXT, fileName TEXT, downloadBytes INTEGER, totalBytes INTEGER, downloadStatus INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version drops the table with all its rows and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS fileDownloading");
		onCreate(db);
	}
}
