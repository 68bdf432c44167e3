/*
 * Turns each battery-changed broadcast into the phone's charge as a whole-number percentage and
 * stores it as text in CoreService.phoneBattery; other actions are ignored.
 */
package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver
{
	final CoreService service;
	 
	BatteryReceiver(final CoreService service) 
	{
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		String batteryStateAction = Intent.ACTION_BATTERY_CHANGED;
		
		String action = intent.getAction();
		
		if (batteryStateAction.equals(action))
		{
			int rawBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int maxBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);		
			
			// Integer division truncates. For example, level 37 on scale 50 gives 3700/50 = "74",
			// and a missing level extra counts as 0.
			CoreService.phoneBattery = String.valueOf((rawBatteryLevel * 100 / maxBatteryLevel));
		}
	}
}
