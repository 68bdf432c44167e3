/*
 * Helpers that report the current connection type as an int code and read the app's version name
 * from the package manager.
 */
package com.melvobex.linquet.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	// return 0 == no network
	// return 1 == wifi
	// return 2 == mobile
	public static int getNetworkState(Context context) {
		// Stays 0 when neither Wi-Fi nor mobile is connected.
		int toReturn = 0;
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi counts only when connected; a connected Wi-Fi returns 1 even when mobile is
		// connected too.
		if (wifiNetworkInfo.isConnected())
			toReturn = 1;
		else if (mobileNetworkInfo.isConnected())
			toReturn = 2;
		return toReturn;
	}

	/**
	 * Version Name
	 */
	public static String getVersionName(Context context) {
		// Gives null if the package is not found, if no PackageInfo comes back, or if the package
		// declares no versionName.
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String versionName = null;
		try {
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			if (pinfo != null) {
				versionName = pinfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return versionName;
		}
		return versionName;
	}
}
