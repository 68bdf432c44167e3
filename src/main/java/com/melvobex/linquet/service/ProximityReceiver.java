/*
 * Handles proximity alerts from the location manager on behalf of CoreService. On entering, it
 * checks whether the service's last update is stale; if so it resets the tag mode and activity
 * stamp and puts CoreService into legacy mode. Whether entering or leaving, it reports the phone's
 * MAC to LinquetActivity. All the state it reads and writes is static on CoreService; the service
 * reference is only used to read the MAC.
 */
package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.util.AppPrefs;

final class ProximityReceiver extends BroadcastReceiver 
{
	/**
	 * Used here only as the Context handed to AppPrefs.getPhoneMac.
	 */
	final CoreService service;

	ProximityReceiver(final CoreService service) 
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) 
	{
		// A missing "entering" extra counts as leaving.
		Boolean entering = Boolean.valueOf(intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		
		// For example, with lastUpdateTime 15 000 ms ago the reset below is skipped and only
		// message 10 goes out; at 25 000 ms the reset runs first.
		if (entering.booleanValue())
		{
			// State is reset only when more than 20 s have passed since lastUpdateTime. Alarms
			// restart only on the first switch into legacyMode, while legacyScanCount is zeroed
			// either way.
			if (System.currentTimeMillis() - CoreService.lastUpdateTime > 20000L)
			{
				CoreService.processTagsMode(context, 0);
				CoreService.markActivity();
				
				if (!CoreService.legacyMode)
				{
					CoreService.legacyMode = true;
					CoreService.legacyScanCount = 0;
					
					CoreService.restartAlarms(context);
				}
				else CoreService.legacyScanCount = 0;
			}
			
			// Status 10 marks entering focus, and 11 marks leaving.
			LinquetActivity.sendMessage(10, AppPrefs.getPhoneMac(this.service));
		}
		else LinquetActivity.sendMessage(11, AppPrefs.getPhoneMac(this.service));
	}
}
