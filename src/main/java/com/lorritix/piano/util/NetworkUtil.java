package com.lorritix.piano.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from ConnectivityManager; with no active network both checks return
 * false.
 */
public class NetworkUtil {
	private static NetworkInfo active(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = active(context);
		// Checks only the network type, not whether the Wi-Fi link is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
