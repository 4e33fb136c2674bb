/*
 * Thin wrappers over android.util.Log; d and one-argument e share the fixed tag, while
 * two-argument e takes the caller's tag.
 */
package com.example.compass.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "redwine";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
