package com.melvobex.linquet.service;

import com.melvobex.linquet.util.AppPrefs;
import com.melvobex.linquet.util.NetworkUtils;

import java.util.TimerTask;

/**
 * Timer runs this on its own background thread, one task at a time. A slow run, including the 100
 * ms sleep, delays the next tick.
 */
final class ScanTimerTask extends TimerTask
{
    /**
     * A reference to the service running the timer task.
     */
    final CoreService coreService;

    /**
     * Constructor of ScanTimerTask class.
     *
     * @param coreService
     *     the services used by the task.
     */
    ScanTimerTask(final CoreService coreService)
    {
        super();
        this.coreService = coreService;
    }

    /**
     * Processes the tags found by the service.
     */
    @Override
    public final void run()
    {
        // Without a stored username the tick does nothing at all.
        if (AppPrefs.hasUsername(coreService))
        {
            CoreService.processTags(coreService);

            try
            {
                Thread.sleep(100);
            }
            catch (final InterruptedException iex)
            {
                // Do Nothing.
            }
            // The event and tag checks run after processTags and a 100 ms pause.
            CoreService.checkLocationTimeout(coreService.getBaseContext());
            CoreService.startTagScan(coreService.getBaseContext());

            // Poll only while a network is available.
            if (NetworkUtils.getNetworkState(coreService.getBaseContext()) != 0)
            {
                CoreService.startLocationCheck(coreService, coreService);
            }
        }
    }
}
