package com.melvobex.linquet.service;

import android.content.Context;

final class PeriodicRetryThread extends Thread
{
    /**
     * The current context of this service.
     */
    private final Context context;

    /**
     * Constructor for PeriodicRetryThread class.
     *
     * @param context
     *     the context being used to retry requests.
     */
    PeriodicRetryThread(final Context context)
    {
        super();
        this.context = context;
    }

    /**
     * A function to handle retries at set intervals.
     */
    @Override
    public final void run()
    {
        // Wait 20 minutes for each attempt up to 3 times.
        while (CoreService.legacyMode
            && CoreService.legacyScanCount < 3)
        {
            try
            {
                // Each wait comes before its scan, so the first scan happens 20 minutes after
                // start.
                Thread.sleep(1200000);

                CoreService.processTagsMode(context, 30);

                CoreService.legacyScanCount += 1;

                // Stop retrying once no tag is disconnected.
                if (!CoreService.hasDisconnectedTag())
                {
                    CoreService.legacyMode = false;
                }
            }
            catch (final InterruptedException iex)
            {
                // An interrupt ends the loop by clearing legacyMode.
                CoreService.legacyMode = false;
            }
        }

        // legacyMode is always false on exit. legacyScanCount is not reset, so a later thread that
        // starts with it at 3 runs no scan.
        CoreService.legacyMode = false;
    }
}
