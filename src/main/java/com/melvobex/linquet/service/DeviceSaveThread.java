package com.melvobex.linquet.service;

import android.content.Context;

import com.melvobex.linquet.model.Tag;

/**
 * Sends one tag to the API through addTag, away from the caller's thread.
 */
final class DeviceSaveThread extends Thread
{
    /**
     * A reference to the current context.
     */
    private final Context         context;

    /**
     * A reference to the device tag to save.
     */
    private final Tag device;

    /**
     * Constructor of the DeviceSaveThread class.
     *
     * @param context
     *     the context that saving device.
     * @param device
     *     the device tag being saved to the API.
     */
    DeviceSaveThread(final Context context, final Tag device)
    {
        super();
        this.context = context;
        this.device  = device;
    }

    /**
     * Saves a specified device tag.
     */
    @Override
    public final void run()
    {
        // A new client is built for each run. An exception from addTag is not caught, so it ends
        // only this thread.
        final LinquetApiClient apiClient
            = new LinquetApiClient(context);
        apiClient.addTag(device);
    }
}
