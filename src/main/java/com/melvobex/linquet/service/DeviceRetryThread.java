package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.model.Tag;

/**
 * Fetches tag data, repeats it up to retryCount times, and raises the alarm if the tag is still
 * missing at the end.
 */
final class DeviceRetryThread extends Thread
{
    /**
     * The current context of this service.
     */
    private final Context context;

    /**
     * The address of the device.
     */
    private final String  address;

    /**
     * The number of retry attempts remaining for this operation.
     */
    private final int     retryCount;

    /**
     * Constructor for DeviceRetryThread class.
     *
     * @param address
     *     the address of the device to retry operations on.
     * @param context
     *     the context being used to retry requests.
     * @param retryCount
     *     the number of retry attempts remaining for this operation.
     */
    DeviceRetryThread(
        final String address,
        final Context context,
        final int retryCount)
    {
        super();
        this.address = address;
        this.context = context;
        this.retryCount = retryCount;
    }

    /**
     * A function to handle retries at set intervals.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        // An address missing from tagMap ends the thread with no work.
        final Tag runningTag = CoreService.tagMap.get(address);
        if (runningTag != null)
        {
            if (CoreService.isTagMissing(runningTag))
            {
                CoreService.fetchTagData(context, address);
            }

            try
            {
                // Interrupts are ignored in every sleep here. An interrupt only shortens the
                // current wait.
                Thread.sleep(4000);
            }
            catch (final InterruptedException iex)
            {
                // Do Nothing.
            }

            // Retry the given number of times.
            if (retryCount > 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (final InterruptedException iex)
                {
                    // Do Nothing.
                }

                // After each fetch the waits are 4000, 1000 and 200 ms for retries 0 to 2. Later
                // retries do not wait. With retryCount 3, the total sleep is 4000 + 100 + 4000 +
                // 1000 + 200 = 9300 ms.
                for (int retry = 0; retry < retryCount; retry++)
                {
                    if (CoreService.isTagMissing(runningTag))
                    {
                        CoreService.fetchTagData(context, address);
                    }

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
                                Thread.sleep(1000);
                            }
                            catch (final InterruptedException iex)
                            {
                                // Do Nothing.
                            }
                            break;

                        case 2:
                            try
                            {
                                Thread.sleep(200);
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

            // If still missing then alarm.
            if (CoreService.isTagMissing(runningTag))
            {
                // The status is updated for any missing tag, even when isReady() is false and no
                // alarm is sent.
                LinquetActivity.sendMessage(2, address);
                if (CoreService.isReady())
                {
                    // The alarm flag and timestamp are set before the broadcast goes out.
                    runningTag.setAlarming(true);
                    runningTag.setLastUpdated(System.currentTimeMillis());
                    CoreService.sendAlarmBroadcast(context, address);
                }

                // With retryCount 0 the tag gets one fetch and the alarm, but no idle poll.
                if (retryCount > 0)
                {
                    CoreService.startTagAlert(context, address);
                }
            }
        }
    }
}
