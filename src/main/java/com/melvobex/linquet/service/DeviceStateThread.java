package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

import com.melvobex.linquet.model.Tag;

import java.util.Collection;

final class DeviceStateThread extends Thread
{
    /**
     * A reference to the service thread.
     */
    final CoreService coreService;

    /**
     * The current context of this thread.
     */
    private final Context    context;

    /**
     * Constructor of the DeviceStateThread class.
     *
     * @param context
     *     the current context of this thread.
     */
    DeviceStateThread(final CoreService coreService, final Context context)
    {
        super();
        this.coreService = coreService;
        this.context = context;
    }

    /**
     * Checks the state of all devices and sets the correct mode.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        if (CoreService.tagMap.size() > 0)
        {
            final Collection<Tag> tagList
                = CoreService.tagMap.values();

            // The check order decides the sync. A tag marked needsUpdate (removed) is deleted and nothing
            // else. A tag not yet added to the server is added. Every later branch sees only added
            // tags, so their isAddedToServer() checks always hold.
            for (final Tag tagItem : tagList)
            {
                if (tagItem.isNeedsUpdate())
                {
                    CoreService.syncTagByMode(
                        CoreService.syncDelete, tagItem, coreService
                    );
                    continue;
                }

                if (!tagItem.isAddedToServer())
                {
                    CoreService.syncTagByMode(
                        CoreService.syncAdd, tagItem, coreService
                    );

                    try
                    {
                        // Only the alarm sync is followed by a 200 ms pause.
                        Thread.sleep(200);
                    }
                    catch (final InterruptedException iex)
                    {
                        // Do Nothing.
                    }
                }
                else if (!tagItem.isDetailsSent()
                    && tagItem.isAddedToServer())
                {
                    CoreService.syncTagByMode(
                        CoreService.syncDetails, tagItem, coreService
                    );
                }
                else if (tagItem.isSettingsPending()
                    && tagItem.isAddedToServer())
                {
                    CoreService.sendTagSettings(coreService, tagItem);
                }
                else if (!tagItem.isLocationSent()
                    && tagItem.isAddedToServer())
                {
                    CoreService.syncTagByMode(
                        CoreService.syncLocation, tagItem, coreService
                    );
                }
                else if (!tagItem.isStatusSent()
                    && tagItem.isAddedToServer())
                {
                    CoreService.syncTagByMode(
                        CoreService.syncStatus, tagItem, coreService
                    );
                }
            }
        }

        // The location send and the pending-data sync are independent, and each builds its own
        // client.
        if (!coreService.pauseFlag)
        {
            final LinquetApiClient apiClient
                = new LinquetApiClient(context);
            apiClient.sendCurrentLocation("1");
        }

        if (!CoreService.skipNextLocate)
        {
            final LinquetApiClient apiClient
                = new LinquetApiClient(context);
            apiClient.syncPendingData(context);
        }
    }
}
