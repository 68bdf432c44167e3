/*
 * Receives result broadcasts carrying a mac_address extra and applies them to service state, with
 * CoreService.getDeviceId deciding the scope. For a tag, each matching action either flips one of
 * the tag's server flags and writes the tag back into CoreService.tagMap, or asks the service to
 * register, poll, sync or report it. For the phone, the actions set pauseFlag or skip the next
 * locate. Intents without a MAC, or whose MAC finds no tag, change nothing.
 */
package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvobex.linquet.model.Tag;

final class CommandReceiver extends BroadcastReceiver
{
	final CoreService service;

	CommandReceiver(final CoreService service) 
	{
		this.service = service;
	}
	
	
	@Override
	public final void onReceive(final Context context, final Intent intent) 
	{
		String action = intent.getAction();
		String mac = intent.getStringExtra("mac_address");
		
		if (mac != null)
		{
			// A positive device id selects the tag-scoped actions below. Zero selects the
			// phone-scoped ones. A negative value does nothing.
			if (CoreService.getDeviceId(mac) > 0)
			{
				Tag tag = CoreService.findTag(mac);
				
				if (tag != null)
				{
					// Marking the tag added stops LocationUpdateTask from picking syncAdd for it
					// on later passes.
					if (CoreService.addNewTagAction.equals(action))
					{
						tag.setAddedToServer(true);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					if (CoreService.updateTagAction.equals(action))
					{
						tag.setDetailsSent(true);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					if (CoreService.removeTagAction.equals(action))
					{
						// Removed by the tag's own MAC, while the other branches store under the
						// intent's MAC.
						CoreService.tagMap.remove(tag.getMac());
					}
					
					if (CoreService.changedSettingAction.equals(action))
					{
						tag.setSettingsPending(false);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					// lowBatteryAction registers the tag again, batteryVoltageAction starts a poll
					// and recheckBatteryLevelAction starts a sync, each by MAC.
					if (CoreService.lowBatteryAction.equals(action))
					{
						this.service.registerTag(context, tag);						
					}
					
					if (CoreService.batteryVoltageAction.equals(action))
					{
						this.service.startTagPoll(tag.getMac());
					}
					
					if (CoreService.changeTagLocationFailAction.equals(action))
					{
						tag.setLocationSent(false);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					if (CoreService.renewTagDirFailAction.equals(action))
					{
						tag.setStatusSent(false);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					if (CoreService.changeTagLocationOkAction.equals(action))
					{
						tag.setLocationSent(true);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					if (CoreService.renewTagDirOkAction.equals(action))
					{
						tag.setStatusSent(true);
						
						CoreService.tagMap.put(mac, tag);
					}
					
					if (CoreService.recheckBatteryLevelAction.equals(action))
					{
						this.service.startTagSync(tag.getMac());
					}
					
					// Reports the tag removed, then sends status "0" for it to the server.
					if (CoreService.shutdownCryAction.equals(action))
					{
						CoreService.reportTagRemoved(context, mac);
						
						LinquetApiClient api = new LinquetApiClient(context);
				
						api.updateTag(tag, "0");
					}
				}
			}
			else if (CoreService.getDeviceId(mac) == 0)
			{
				if (CoreService.sendGpsLocationAction.equals(action))
				{
					//do nothing
				}
				
				if (CoreService.changePhoneLocationFailAction.equals(action))
				{
					// A failed phone location report clears pauseFlag, and a successful one sets
					// it.
					this.service.pauseFlag = false;
				}
				
				if (CoreService.changePhoneLocationOkAction.equals(action))
				{
					this.service.pauseFlag = true;
				}
				
				if (CoreService.updatePhoneOkAction.equals(action))
				{
					// An accepted phone update is not sent again until a setting changes.
					CoreService.markSkipNextLocate();
				}
			}
		}
	}
}
