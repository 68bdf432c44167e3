package com.melvobex.linquet.service;

import android.os.Looper;

import com.melvobex.linquet.model.Tag;

import java.util.Collection;

final class ConnectionWatchThread extends Thread
{
    /**
     * A reference to the service thread.
     */
    final CoreService coreService;

    /**
     * The MAC address of the tag being checked.
     */
    private final String  address;

    /**
     * Constructor of the ConnectionWatchThread class.
     *
     * @param address
     *     the MAC address of the tag being checked.
     */
    ConnectionWatchThread(final CoreService coreService, final String address)
    {
        super();
        this.coreService = coreService;
        this.address = address;
    }

    /**
     * Watches a connected tag while it is connecting, then starts a poll
     * when its battery value is below the target.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        try
        {
            // Waits 120000 ms, which is 2 minutes, before looking at the tag.
            Thread.sleep(120000);
        }
        catch (final InterruptedException iex)
        {
            // Do Nothing.
        }

        if (CoreService.tagMap.size() > 0)
        {
            final Collection<Tag> tagList
                = CoreService.tagMap.values();

            for (Tag tagItem : tagList)
            {
                // Only the entry with this MAC is watched, and only while it has a live socket and
                // is not needing an update or vibrating.
                if (!tagItem.getMac().equals(address)
                    || tagItem.isNeedsUpdate()
                    || tagItem.isVibrating()
                    || tagItem.getWorker() == null
                    || tagItem.getWorker().getSocket() == null)
                {
                    continue;
                }

                final long startTime = System.currentTimeMillis();
                int retries = 0;
                // The loop ends when the tag stops connecting, after three "None" commands (each
                // one flagging the tag lost), or on the first pass more than 60 s after start. It
                // polls every 10 s, and that last pass still sleeps, so it lasts about 70 s at
                // most.
                while (retries < 3)
                {
                    if (!tagItem.isConnecting())
                    {
                        break;
                    }

                    try
                    {
                        if (tagItem.getLastCommand().equals("None"))
                        {
                            CoreService.requestTagBattery(tagItem.getMac());
                            retries++;
                        }

                        long endTime = System.currentTimeMillis();
                        long elapsedTime = endTime - startTime;
                        if (elapsedTime > 60000)
                        {
                            retries = 3;
                        }

                        Thread.sleep(10000);
                    }
                    catch (final InterruptedException iex)
                    {
                        // Do Nothing.
                    }
                }

                // The connecting flag is cleared however the loop ended.
                tagItem.setConnecting(false);

                // The tag is refreshed only when a pending battery reading is known. The refreshed tag replaces
                // the loop variable for the check below.
                if (!tagItem.getPendingBattery().equals("N/A"))
                {
                    tagItem = coreService.averageBatteryLevel(tagItem);
                }

                final int battery = Integer.valueOf(tagItem.getBattery());
                // A poll starts only when the value is strictly below lowBatteryLevel.
                if (battery < CoreService.lowBatteryLevel)
                {
                    coreService.startTagPoll(
                        tagItem.getMac()
                    );
                }
            }
        }
    }
}
