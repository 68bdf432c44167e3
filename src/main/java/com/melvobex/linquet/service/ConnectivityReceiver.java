/*
 * Forwards every broadcast it receives to CoreService.startBackgroundSync with the receiving
 * context; the Intent is not read, so each registered action triggers the same sync.
 */
package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver 
{
	final CoreService service;
	 
	ConnectivityReceiver(final CoreService service) 
	{
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		// A network change starts StartupThread, which moves to GPS tracking on Wi-Fi.
		this.service.startBackgroundSync(context);
	}
}
