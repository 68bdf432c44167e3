/*
 * Background worker for one tag address. It asks CoreService to refresh the last known location,
 * waits one second, then stores both the tag's position and its location record. The context and
 * address are fixed at construction, and every step runs in order on this thread.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

/**
 * Refreshes the last location and then saves where one tag is.
 */
final class TagPositionSaveThread extends Thread
{
    /**
     * The current context of this thread.
     */
    private final Context context;

    /**
     * The address of the device.
     */
    private final String  address;

    /**
     * Constructor of the TagPositionSaveThread class.
     */
    TagPositionSaveThread(final Context context, final String address)
    {
        super();
        this.context = context;
        this.address = address;
    }

    /**
     * Refreshes the last location and saves the position of the given tag.
     */
    @Override
    public final void run()
    {
        // The thread is built without a Runnable, so super.run() does no work here.
        super.run();
        // Looper.prepare throws if the thread already has a Looper. The class must therefore be
        // started as its own thread, not have run() called on the main thread, and each instance
        // runs once.
        Looper.prepare();

        // The saves below run after the refresh and a 1 s pause. An interrupt only cuts the pause
        // short, and the saves still run.
        CoreService.refreshLastLocation(context);

        try
        {
            Thread.sleep(1000);
        }
        catch (final InterruptedException iex)
        {
            // Do Nothing.
        }

        CoreService.saveTagPosition(context, address);
        CoreService.saveLocationFor(context, address);
    }
}
