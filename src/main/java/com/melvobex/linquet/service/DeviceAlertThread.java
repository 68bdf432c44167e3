package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

import com.melvobex.linquet.model.Tag;

/**
 * Fetches tag data up to four times for a tag that stays missing, with growing waits in between.
 */
final class DeviceAlertThread extends Thread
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
     * The number of times to retry alarm signals.
     */
    private final int     maxRetries;

    /**
     * A constructor of the DeviceAlertThread.
     *
     * @param address
     *     the mac address of the alarming tag.
     * @param context
     *     the current context used during lookup.
     */
    DeviceAlertThread(final String address, final Context context)
    {
        super();
        this.address = address;
        // The count is fixed at 4, because the constructor takes none.
        maxRetries = 4;
        this.context = context;
    }

    /**
     * A function to send alarm requests repeatedly.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        final Tag runningTag = CoreService.tagMap.get(address);
        // An unknown address returns at once.
        if (runningTag == null
            || maxRetries <= 0)
        {
            return;
        }

        // Missing passes wait 4, 6 and 8 s after the first three fetches, and the fourth has no
        // wait. A pass with a connected tag does not wait, so the rest of the passes run
        // through at once.
        for (int retry = 0; retry < maxRetries; retry++)
        {
            if (CoreService.isTagMissing(runningTag))
            {
                CoreService.fetchTagData(context, address);
                switch (retry)
                {
                    case 0:
                        try
                        {
                            Thread.sleep(4000);
                        }
                        catch (final InterruptedException iex)
                        {
                            // Do Nothing.
                        }
                        break;

                    case 1:
                        try
                        {
                            Thread.sleep(6000);
                        }
                        catch (final InterruptedException iex)
                        {
                            // Do Nothing.
                        }
                        break;

                    case 2:
                        try
                        {
                            Thread.sleep(8000);
                        }
                        catch (final InterruptedException iex)
                        {
                            // Do Nothing.
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
