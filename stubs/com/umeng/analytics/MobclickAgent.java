package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK (not rebuilt): records the calls, sends nothing.
 */
public class MobclickAgent {

	public static final List<String> calls = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent:" + eventId);
	}

	public static void onKillProcess(Context context) {
		calls.add("onKillProcess");
	}

	public static void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig");
	}
}
