/*
 * IntentService whose onHandleIntent does nothing, so starting it only starts and then stops its
 * worker thread.
 */
package com.example.compass.activity.discern.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * 填充首次打开数据。首次打开时读取的数据都由各自的页面和服务写入（首页页面由HtmlIntentService，
 * 登录状态由LoginIntentService），这里没有要填充的数据。
 */
public class FirstStartIntentService extends IntentService {

	public FirstStartIntentService() {
		super("FirstStartIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
