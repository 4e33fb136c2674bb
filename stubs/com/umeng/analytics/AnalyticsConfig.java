package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK (not rebuilt): records the calls, sends nothing.
 */
public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
		MobclickAgent.calls.add("enableEncrypt:" + enable);
	}
}
