/*
 * Timer task that copies the GPS provider's last known fix into CoreService.lastLocation, then
 * saves the position under the phone's MAC. Once a location is held, each vibrating tag in tagMap
 * gets startTagUpgrade, and message 2 goes to LinquetActivity with its MAC.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;

import java.util.TimerTask;

final class LastKnownLocationTask extends TimerTask 
{

	final CoreService service;
	 
	LastKnownLocationTask(final CoreService service) 
	{
		this.service = service;
	}

	@Override
	public final void run() 
	{
		LocationManager locationManager = (LocationManager)
				this.service.getSystemService(Context.LOCATION_SERVICE);
		
		Location lastLoc =
				locationManager.getLastKnownLocation(
					LocationManager.GPS_PROVIDER);
		
		// A null fix leaves an earlier location in place, so the save below can reuse a stale
		// position.
		if (lastLoc != null) 
		{
			CoreService.lastLocation = lastLoc;
		}

		if (CoreService.lastLocation != null) 
		{
			CoreService.saveTagPosition(this.service, AppPrefs.getPhoneMac(service));
			
			if (CoreService.tagMap.size() > 0)
			{
				for (Tag tag : CoreService.tagMap.values())
				{
					if (tag.isVibrating())
					{
						CoreService.startTagUpgrade(this.service.getBaseContext(), tag.getMac());

						LinquetActivity.sendMessage(2, tag.getMac());
					}
				}
			}
		}
	}
}
