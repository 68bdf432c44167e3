/*
 * Waits ten seconds after starting. Then, if the network state is 1 and idleSince is 0, it
 * broadcasts gpsProviderAction, which ToggleReceiver turns into GPS location updates, and marks
 * activity.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvobex.linquet.util.NetworkUtils;

final class StartupThread extends Thread 
{
	final CoreService service;
 
	private final Context context;

	StartupThread(final CoreService service, final Context context)
	{
		this.service = service;
		
		this.context = context;
	}

	@Override
	public final void run()
	{
		super.run();

		Looper.prepare();
		
		try
		{
			// An interrupt ends the wait early, and the check still runs.
			Thread.sleep(10000);
		}
		catch (InterruptedException e) {}
		
		if (NetworkUtils.getNetworkState(this.context) == 1 &&
				CoreService.idleSince == 0)
		{
			Intent intent = new Intent();
			
			intent.setAction(CoreService.gpsProviderAction);
			
			this.context.sendBroadcast(intent);
			
			CoreService.markActivity();
		}
	}
}
