/*
 * One shared instance, reached through jLog, writes debug and info messages to the Android log
 * under the tag MyLogger.
 */
package com.jalrerio.utils;

import android.util.Log;

public class MyLogger {

	private static final String TAG = "MyLogger";
	private static MyLogger logger = new MyLogger();

	public static MyLogger jLog() {
		return logger;
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void i(String msg) {
		Log.i(TAG, msg);
	}
}
