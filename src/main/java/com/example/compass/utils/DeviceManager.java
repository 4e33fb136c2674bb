/*
 * Returns a device identifier: the IMEI when readable, otherwise ANDROID_ID.
 */
package com.example.compass.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceManager {

	/**
	 * 设备号：IMEI，取不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (RuntimeException e) {
			LogUtil.e("getIMEI", String.valueOf(e));
		}
		if (StringUtil.isBlank(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Returns "" rather than null when ANDROID_ID is also missing.
		return imei == null ? "" : imei;
	}
}
