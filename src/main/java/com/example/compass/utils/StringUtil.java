/*
 * Null-tolerant string checks: for null, isBlank returns true and the others return false.
 */
package com.example.compass.utils;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Matches eleven digits starting with 1 and then 3 to 9: "13800000000" passes and
	 * "12800000000" fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean isChineseChar(String str) {
		// Uses find, not matches, so one CJK character anywhere is enough.
		return str != null && CHINESE.matcher(str).find();
	}
}
