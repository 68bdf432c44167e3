/*
 * A broadcast receiver bound to a CoreService when built; its onReceive handler takes no action on
 * any intent it gets.
 */
package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetReceiver extends BroadcastReceiver 
{
	final CoreService service;
	 
	HeadsetReceiver(final CoreService service) 
	{
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
	}
}
