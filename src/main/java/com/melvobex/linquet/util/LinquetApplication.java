/*
 * Sets up the application at startup. It installs CrashHandler, then reads the phone's Bluetooth
 * address, switching Bluetooth on briefly if it was off. The address is kept in the static
 * phoneMac and saved to shared preferences. getPhoneMac returns the "BlankPhoneMac" sentinel when
 * no address has been read.
 */
package com.melvobex.linquet.util;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvobex.linquet.R;

public class LinquetApplication extends Application {
	/**
	 * Stays "BlankPhoneMac" when there is no Bluetooth adapter, and the check before saving relies
	 * on that.
	 */
	private static String phoneMac = "BlankPhoneMac";
	private static boolean debugEnabled = false;
	private static String TAG = "LinquetApplication";

	public static boolean isFeatureEnabled() {
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (debugEnabled) {
			String tag = TAG;
		}

		// Installed before the Bluetooth work, so exceptions thrown later in onCreate reach it.
		CrashHandler.getInstance().init(getApplicationContext());

		try {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			boolean btStartedByMe = false;
			if (btAdapter != null) {
				// Bluetooth is enabled only if it was off, and btStartedByMe records that so it
				// can be switched back off.
				if (!btAdapter.isEnabled() == true) {
					btAdapter.enable();
					btStartedByMe = true;
				}
				phoneMac = btAdapter.getAddress().toString();
				if (btStartedByMe) {
					try {
						// enable() returns before the adapter is on. The 800 ms pause sits between
						// switching on and switching off, and an interruption only cuts it short.
						Thread.sleep(800);
					} catch (InterruptedException e) {
					}
					btAdapter.disable();
				}
			}
			// save in shared preferences
			if (!phoneMac.equals("BlankPhoneMac")) {
				String mac = phoneMac;
				Context ctx = this;
				// The preference file name and key come from string resources here, not the
				// literal names that AppPrefs uses.
				SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.parmeter_LinquetPreferences), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(ctx.getString(R.string.parmeter_phone_mac), mac);
				editor.commit();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public static String getPhoneMac() {
		return phoneMac;
	}

	public static void resetState() {
	}
}
