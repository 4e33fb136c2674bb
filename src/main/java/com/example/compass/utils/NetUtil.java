/*
 * Reads the active network from ConnectivityManager to tell whether any network is connected and
 * whether it is Wi-Fi.
 */
package com.example.compass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when the service or an active network is absent; both public checks then
		// return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Checks only the network type, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
