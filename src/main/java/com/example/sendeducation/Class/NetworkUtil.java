/*
 * Reports connectivity from the system ConnectivityManager: whether an active network is connected
 * or connecting, and which of the three type constants fits it. Both methods read the active
 * NetworkInfo through the application context and treat a missing service or network as no
 * connection.
 */
package com.example.sendeducation.Class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络工具类
 * 
 */
public class NetworkUtil {

	/*** Wifi 网络 */
	public static final int NETTYPE_WIFI = 0x01;
	/*** CMWAP 网络 */
	public static final int NETTYPE_CMWAP = 0x02;
	/*** CMNET 网络 */
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * 是否有网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
		return (ni != null) && (ni.isConnectedOrConnecting());
	}

	/**
	 * 动态判断网络接接入类型<br/>
	 * 
	 * @param context
	 * @return
	 *         {@link #NETTYPE_WIFI} {@link #NETTYPE_CMWAP} {@link #NETTYPE_CMNET}
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
		// Returns 0, which matches none of the constants, when there is no active network.
		if (ni == null)
			return 0;

		int netType = 0;
		int nType = ni.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// Mobile networks are told apart only by extra info: "cmnet" in any letter case gives
			// NETTYPE_CMNET, any other non-empty text gives NETTYPE_CMWAP, and empty or null text
			// leaves 0.
			String extraInfo = ni.getExtraInfo();
			if (!TextUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}

		// Network types other than mobile and Wi-Fi also return 0.
		return netType;
	}
}
