/*
 * Static helpers over the Login_Info shared preferences. loginSuccess sets IsLogined and UserName
 * in one commit, isLogined and getCurrentUserName read them with false and empty defaults, and
 * logout clears every key in that file.
 */
package com.example.compass.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态：是否登录、当前用户名
 */
public class LoginUtil {

	private static final String LOGIN_INFO = "Login_Info";

	private static SharedPreferences loginInfo(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
	}

	public static void loginSuccess(String userName, Context context) {
		loginInfo(context).edit().putBoolean("IsLogined", true).putString("UserName", userName).commit();
	}

	public static boolean isLogined(Context context) {
		return loginInfo(context).getBoolean("IsLogined", false);
	}

	public static String getCurrentUserName(Context context) {
		return loginInfo(context).getString("UserName", "");
	}

	public static void logout(Context context) {
		loginInfo(context).edit().clear().commit();
	}
}
