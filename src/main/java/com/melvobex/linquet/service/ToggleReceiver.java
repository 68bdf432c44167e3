/*
 * Switches location tracking between network and GPS modes on two service broadcasts, restarting
 * updates and setting CoreService.fastTracking to match. Network mode also clears the activity
 * mark.
 */
package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ToggleReceiver extends BroadcastReceiver 
{
	final CoreService service;
	 
	ToggleReceiver(final CoreService service) 
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) 
	{
		String action = intent.getAction();

		if (CoreService.networkProviderAction.equals(action))
		{
			// Stopping before starting leaves only one update registration active after the
			// switch.
			CoreService.stopLocationUpdates(context);
			CoreService.startLocationUpdates(context, false);

			CoreService.fastTracking = false;
			
			CoreService.clearActivity();
		}
		
		if (CoreService.gpsProviderAction.equals(action))
		{
			CoreService.stopLocationUpdates(context);
			CoreService.startLocationUpdates(context, true);
			
			CoreService.fastTracking = true;
		}
	}
}
