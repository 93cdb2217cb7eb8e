/*
 * Reports whether the active network is connected, whether it is WiFi, and a coarse type code for
 * it. Each check reads the current active NetworkInfo through activeInfo; the mobile generation
 * comes from the telephony subtype.
 */
package com.garrilin.czbbbstore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态.
 */
public class NetStateUtils {

	/**
	 * The codes match the numbers returned by getAPNType: 0 none, 1 WiFi, then the mobile
	 * generation.
	 */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or there is no active network; callers treat both
		// as disconnected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 网络类型: 0 无网络, 1 WIFI, 2 2G, 3 3G, 4 4G.
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = activeInfo(context);
		// A network that exists but is not connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// Subtypes not listed here, including unknown ones, fall to the 3G default, e.g. HSPA
		// returns 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// NR is grouped with LTE, so a 5G connection reports 4.
		case TelephonyManager.NETWORK_TYPE_NR:
			return NETWORK_4G;
		default:
			return NETWORK_3G;
		}
	}
}
