/*
 * Static helpers that read device details through a Context. One returns the Wi-Fi MAC address
 * from WifiManager's current connection info, and the other returns the country code of the
 * configured locale.
 */
package com.evvinor.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class LocalUtil {
	// 获取本机mac
	public static String getLocalMacAddress(Context mContext) {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	// 获取系统地区（国家代码）
	public static String getLanguage(Context mContext) {
		// Returns the country code, not the language. For example, a zh_CN locale gives "CN", and
		// a locale with no country gives an empty string.
		Locale temp = mContext.getResources().getConfiguration().locale;
		return temp.getCountry();
	}

}
