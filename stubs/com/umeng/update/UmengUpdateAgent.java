package com.umeng.update;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for the Umeng update SDK (discontinued, not rebuilt): records the calls; the update
 * check always finds no update, so nothing is shown or downloaded.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
		MobclickAgent.calls.add("update");
	}

	public static void silentUpdate(Context context) {
		MobclickAgent.calls.add("silentUpdate");
	}

	public static void forceUpdate(Context context) {
		MobclickAgent.calls.add("forceUpdate");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		MobclickAgent.calls.add("setUpdateOnlyWifi:" + onlyWifi);
	}
}
