package com.mitenia.utils;

import android.util.Log;

/**
 * SDK 日志，只在调试模式（Ntalker.enableDebug）下输出
 */
public class XNLog {
	public static Boolean isDebug = false;

	public static void i(String msg) {
		i("Ntalker", msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
}
