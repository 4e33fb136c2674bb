package com.mitenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的公共属性，存在 SharedPreferences 中；没有的键读出 null
 */
public class SPHelper {
	private final SharedPreferences sp;

	public SPHelper(Context context) {
		sp = context.getSharedPreferences("ntalker_sdk", Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
