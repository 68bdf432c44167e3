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

            // The check order decides the mode. A tag needing an update goes to idle and nothing
            // else. An unmuted tag goes to alarm. Every later branch sees only muted tags, so
            // their isMuted() checks always hold.
            for (final Tag tagItem : tagList)
            {
                if (tagItem.isNeedsUpdate())
                {
                    CoreService.syncTagByMode(
                        CoreService.modeIdle, tagItem, coreService
                    );
                    continue;
                }

                if (!tagItem.isMuted())
                {
                    CoreService.syncTagByMode(
                        CoreService.modeAlarm, tagItem, coreService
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
                else if (!tagItem.isReady()
                    && tagItem.isMuted())
                {
                    CoreService.syncTagByMode(
                        CoreService.modeSync, tagItem, coreService
                    );
                }
                else if (tagItem.isInRange()
                    && tagItem.isMuted())
                {
                    CoreService.persistTag(coreService, tagItem);
                }
                else if (!tagItem.isLocating()
                    && tagItem.isMuted())
                {
                    CoreService.syncTagByMode(
                        CoreService.modeRestore, tagItem, coreService
                    );
                }
                else if (!tagItem.isScanning()
                    && tagItem.isMuted())
                {
                    CoreService.syncTagByMode(
                        CoreService.modeLocate, tagItem, coreService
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
