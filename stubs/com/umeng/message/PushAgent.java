package com.umeng.message;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for the Umeng push SDK (not rebuilt): records the calls, registers nowhere.
 */
public class PushAgent {

	private static PushAgent instance;

	public static PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		MobclickAgent.calls.add("PushAgent.enable");
	}
}
