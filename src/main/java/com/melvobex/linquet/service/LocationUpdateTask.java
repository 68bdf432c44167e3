/*
 * Periodic pass that refreshes the phone's location. When a location is known and a username is
 * stored, it saves the position, asks connected tags for battery readings, runs at most one server
 * sync per tag, resends pending settings, reports each tag's status and starts upgrades for
 * vibrating tags. stateCode is negated at the end of every run, whatever happened before.
 */
package com.melvobex.linquet.service;

import android.location.Location;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;

import java.util.TimerTask;

final class LocationUpdateTask extends TimerTask 
{
	final CoreService service;
	 
	LocationUpdateTask(final CoreService service) 
	{
		this.service = service;
	}

	@Override
	public final void run() 
	{
		int level;
		
		CoreService.refreshLastLocation(this.service);

		Location lastLoc = CoreService.lastLocation;

		if (lastLoc != null)
		{
			CoreService.lastLocation = lastLoc;
		}

		if (CoreService.lastLocation != null &&
				AppPrefs.hasUsername(this.service)) 
		{
			CoreService.saveCurrentPosition(this.service, AppPrefs.getPhoneMac(service));
			
			if (CoreService.getTags(this.service).size() > 0)
			{
				for (Tag tag : CoreService.getTags(this.service).values())
				{
					if (tag.getWorker() != null)
					{
						TagConnectionThread worker = tag.getWorker();
						
						if (worker.getSocket() != null && tag.getBattery() != "N/A")
						{
							int battery = (Integer.valueOf(tag.getBattery())).intValue();
							
							// Tags under lowBatteryLevel are asked every pass, others only when
							// stateCode is positive. Since stateCode flips sign each run, a
							// stateCode of 1 polls them on runs 1, 3 and 5, and a stateCode of 0
							// never does.
							if (battery < CoreService.lowBatteryLevel)
							{
								CoreService.requestTagBattery(tag.getMac());
							}
							else
							{
								if (this.service.stateCode > 0)
								{
									CoreService.requestTagBattery(tag.getMac());
								}
							}
						}
					}
				}
			}
			
			if (CoreService.tagMap.size() > 0)
			{
				for (Tag tag : CoreService.tagMap.values())
				{
					// Priority order: needsUpdate gives syncDelete, then not added to the server gives
					// syncAdd, then details not sent gives syncDetails. Only one sync runs per tag per pass.
					if (tag.isNeedsUpdate())
					{
						level = CoreService.syncDelete;
						
						CoreService.syncTagByMode(level, tag, this.service);
					}
					else if (!tag.isAddedToServer())
					{
						level = CoreService.syncAdd;
						
						CoreService.syncTagByMode(level, tag, this.service);
					}
					else if (!tag.isDetailsSent())
					{
						level = CoreService.syncDetails;
						
						CoreService.syncTagByMode(level, tag, this.service);
					}
					
					// Sent on every pass for as long as settingsPending stays true.
					if (tag.isSettingsPending()) 
					{
						CoreService.sendTagSettings(this.service, tag);
					}
					
					// A tag with a worker, or one that is vibrating, reports "1"; any other tag
					// reports "0" and is passed to pushTag.
					if ((tag.getWorker() != null) || (tag.isVibrating()))
					{
						LinquetApiClient api = new LinquetApiClient(this.service);
					
						api.updateTag(tag, "1");
					}
					else
					{
						LinquetApiClient api = new LinquetApiClient(this.service);
						
						api.updateTag(tag, "0");
						
						CoreService.pushTag(this.service, tag);
					}
				}
			}
			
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
		
		// Runs even when the location or username check failed, so a skipped pass still changes
		// which runs poll healthy tags.
		this.service.stateCode = (-1 * this.service.stateCode);
	}
}
