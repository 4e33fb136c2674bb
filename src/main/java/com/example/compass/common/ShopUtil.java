/*
 * Enforces a daily limit on sending SMS codes, checks whether the cached search tip is still
 * fresh, and checks build properties for an emulator. Both limits are kept as strings in
 * DataManager temp data. The send limit stores a day stamp and a counter, and the counter restarts
 * whenever the stored day differs from today.
 */
package com.example.compass.common;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import com.example.compass.utils.StringUtil;

import java.util.Date;

/**
 * 商城辅助判断
 */
public class ShopUtil {

	// 每日最多发送短信验证码次数
	private static final int MAX_SEND_MOBILE_CODE_COUNT = 5;
	// 搜索框提示语缓存时长：一天
	private static final long SEARCH_TIP_VALID_TIME = 24 * 60 * 60 * 1000L;

	/**
	 * 记一次发送短信验证码，今日已达最大次数时返回true（不再计数）
	 */
	public static boolean isAchieve_MaxSendMobileCodeMaxCount(Context context) {
		DataManager dataManager = DataManager.getInstance(context);
		String today = DateFormat.format("yyyyMMdd", new Date()).toString();
		int count = 0;
		// The counter carries over only when the stored day is today; any other stored day starts
		// from 0. For example, on a new day the first call saves 1, the fifth saves 5, and the
		// sixth sees 5 and returns true.
		if (today.equals(dataManager.readTempData("SendMobileCode_Day"))) {
			count = Integer.parseInt(dataManager.readTempData("SendMobileCode_Count"));
		}
		// Reaching the limit returns before saving, so the count stays at 5 and every later call
		// returns true until the day changes.
		if (count >= MAX_SEND_MOBILE_CODE_COUNT) {
			return true;
		}
		dataManager.saveTempData("SendMobileCode_Day", today);
		dataManager.saveTempData("SendMobileCode_Count", String.valueOf(count + 1));
		return false;
	}

	/**
	 * The context argument is unused; the answer depends only on the fingerprint and model
	 * strings.
	 */
	public static boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
	}

	/**
	 * 缓存的搜索框提示语是否仍有效
	 */
	public static boolean isGetSearchTip(Context context) {
		DataManager dataManager = DataManager.getInstance(context);
		String lastTime = dataManager.readTempData("LastGetSearchTip_Time");
		// Both the saved time and the cached text must be non-blank, so a missing text counts as
		// expired.
		if (StringUtil.isBlank(lastTime) || StringUtil.isBlank(dataManager.readTempData("LastGetSearchTipText"))) {
			return false;
		}
		// The tip is fresh while fewer than 86,400,000 ms have passed since the saved time.
		return new Date().getTime() - Long.parseLong(lastTime) < SEARCH_TIP_VALID_TIME;
	}
}
