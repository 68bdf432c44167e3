/*
 * Binder holding the CoreService that created it, for bound clients.
 */
package com.melvobex.linquet.service;

import android.os.Binder;

public final class ServiceBinder extends Binder 
{
	final CoreService service;

	public ServiceBinder(final CoreService service) 
	{
		this.service = service;
	}
}
