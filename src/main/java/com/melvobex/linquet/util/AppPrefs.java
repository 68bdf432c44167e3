/*
 * Static accessors over the private SharedPreferences file "LinquetPreferences". Reads return a
 * fixed default when a key is absent, and writes go through commit. getServerUrl and
 * getDirectionsUrl let a stored base address replace the scheme, host and port of a built-in url.
 */
package com.melvobex.linquet.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppPrefs {
	public static boolean isAlarmAll(Context context) {
		// When "alarm_all" has never been stored, this returns false.
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		boolean toReturn = prefs.getBoolean("alarm_all", false) || false;
		return toReturn;
	}

	public static boolean isVibrateAll(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		boolean toReturn = prefs.getBoolean("vibrate_all", false) || false;
		return toReturn;
	}

	/**
	 * Both flags are cleared in one editor. commit writes synchronously, so the next read already
	 * sees false.
	 */
	public static void resetFlags(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("alarm_all", false);
		editor.putBoolean("vibrate_all", false);
		editor.commit();
	}

	public static String getPhoneMac(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		// Gives "2" when no value has been stored.
		String toReturn = prefs.getString("phone_mac", "2");
		return toReturn;
	}

	public static String getLocationMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		// Gives "1" when no value has been stored.
		String toReturn = prefs.getString("location_mode", "1");
		return toReturn;
	}

	public static String getUsername(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		// Gives null when no username is stored.
		String toReturn = prefs.getString("username", null);
		return toReturn;
	}

	/**
	 * Gives 0 when the counter has never been written.
	 */
	public static int getVlpReconnect(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		int toReturn = prefs.getInt("vlp_reconnect", 0);
		return toReturn;
	}

	public static int getVlpAlarm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		int toReturn = prefs.getInt("vlp_alarm", 0);
		return toReturn;
	}	
	
	/**
	 * Reads the current count through getVlpAlarm and stores one more, so an absent key goes from
	 * 0 to 1.
	 */
	public static void incrementVlpAlarm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("vlp_alarm", AppPrefs.getVlpAlarm(context)+1);
		editor.commit();
	}
	
	public static void saveFirstDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the current time in epoch milliseconds. Each call overwrites the earlier value.
		editor.putLong("first_date", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Gives null while "first_date" is absent or 0. Otherwise the text is a month abbreviation, a
	 * two-digit day and a four-digit year, in the device's default locale.
	 */
	public static String getFirstDateText(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		long time = prefs.getLong("first_date", 0);
		String toReturn = null;
		if(time > 0){			
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			toReturn = sdf.format(date);
		}		
		return toReturn;	
	}
	
	/**
	 * Gives the url as written when no server has been stored; otherwise the stored base, e.g.
	 * "http://127.0.0.1:8080", replaces the url's scheme, host and port and the path is kept.
	 */
	public static String getServerUrl(Context context, String url) {
		return rebaseUrl(context, "server_url", url);
	}
	
	/**
	 * Like getServerUrl, for the directions service ("directions_url"). The url is a MessageFormat
	 * pattern, so the base must hold no ' and no {...}.
	 */
	public static String getDirectionsUrl(Context context, String url) {
		return rebaseUrl(context, "directions_url", url);
	}
	
	private static String rebaseUrl(Context context, String key, String url) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		String base = prefs.getString(key, null);
		if(base == null){
			return url;
		}
		return base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
	
	public static String getAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		// Gives null when no token is stored.
		String toReturn = prefs.getString("accessToken", null);
		return toReturn;
	}
	
	/**
	 * True for any stored username, including an empty string. Only an absent key gives false.
	 */
	public static boolean hasUsername(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		String username = prefs.getString("username", null);
		boolean result = false;
		if(username != null){
			result = true;
		}
		return result;
	}
}
