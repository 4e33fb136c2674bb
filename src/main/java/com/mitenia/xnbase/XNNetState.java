/*
 * Registers one receiver on the application context for the connectivity broadcast, calling
 * ChatActivity.netAvailable when a connected network is active and netUnAvailable otherwise.
 */
package com.mitenia.xnbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitenia.activity.ChatActivity;

/**
 * 监听网络状态：断网时聊天窗口显示无网络提示，恢复后隐藏
 */
public class XNNetState {
	/**
	 * The application context that already has the receiver; comparing to it keeps repeated
	 * startNet calls from registering more receivers.
	 */
	private static Context registered;

	public static void startNet(Context context) {
		Context app = context.getApplicationContext();
		if (registered == app) {
			return;
		}
		registered = app;
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// No active network, or one that is not connected, counts as offline.
				if (info != null && info.isConnected()) {
					ChatActivity.netAvailable();
				} else {
					ChatActivity.netUnAvailable();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
