package com.melvobex.linquet.service;

import android.content.Context;

/**
 * Saves the current position for one address away from the caller's thread. A Thread can be
 * started only once, so each lookup needs a new instance.
 */
final class DeviceLookupThread extends Thread
{
    /**
     * The context of the current process.
     */
    private final Context context;

    /**
     * The MAC address of the tag being located.
     */
    private final String  address;

    /**
     * A constructor of the DeviceLookupThread.
     *
     * @param context
     *     the current context used during lookup.
     * @param address
     *     the MAC address of the tag.
     */
    DeviceLookupThread(final Context context, final String address)
    {
        super();
        this.context = context;
        this.address = address;
    }

    /**
     * Saves the current position for the given address.
     */
    @Override
    public final void run()
    {
        CoreService.saveCurrentPosition(context, address);
    }
}
