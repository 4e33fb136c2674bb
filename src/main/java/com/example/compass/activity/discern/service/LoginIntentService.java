/*
 * Runs on a worker thread each time it is started. If the saved login flag is set, it posts the
 * saved user name to the auto-login endpoint with cookies attached. It clears the stored login
 * info when the response's Result is false; users not marked as logged in are skipped.
 */
package com.example.compass.activity.discern.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.example.compass.common.LoginUtil;
import com.example.compass.http.HttpListener;
import com.example.compass.http.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动时用保存的登录Cookie重新登录；会话已失效时退出登录状态
 */
public class LoginIntentService extends IntentService {

	public LoginIntentService() {
		super("LoginIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!LoginUtil.isLogined(this)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", LoginUtil.getCurrentUserName(this));
		// Captures the application context because the Volley callback runs asynchronously, after
		// this short-lived service may have stopped.
		final Context context = getApplicationContext();
		VolleyUtil.getIntance().httpPostCookie(context, "http://app.shop.example/account/AppAutoLogin", params,
				new HttpListener() {
					@Override
					public void onResponseJson(JSONObject response) {
						super.onResponseJson(response);
						if (!response.getBooleanValue("Result")) {
							LoginUtil.logout(context);
						}
					}
				}, true);
	}
}
