package com.mitenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mitenia.xnbase.GetFlashServers;
import com.mitenia.xnbase.MQTTIM;

/**
 * SDK 后台服务：创建时按当时的访客数据取服务器列表，随后登录 T2D、TChat 并连接 MQTT；停止时断开 MQTT。
 * 访客数据变了由 Ntalker 停止再启动服务
 */
public class XNSDKService extends Service {
	// 服务停止后，仍在进行的一轮登录不再开启会话
	public static boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		GetFlashServers.getInstance().getServers(this);
	}

	@Override
	public void onDestroy() {
		running = false;
		MQTTIM.getInstance().disconnectIM();
		super.onDestroy();
	}
}
