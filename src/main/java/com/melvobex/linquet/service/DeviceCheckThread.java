package com.melvobex.linquet.service;

import android.os.Looper;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.model.Tag;

import java.util.Collection;

final class DeviceCheckThread extends Thread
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
     * Constructor of the DeviceCheckThread class.
     *
     * @param address
     *     the MAC address of the tag being checked.
     */
    DeviceCheckThread(final CoreService coreService, final String address)
    {
        super();
        this.coreService = coreService;
        this.address = address;
    }

    /**
     * Checks the battery state of a connected tag and updates it.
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

            for (final Tag tagItem : tagList)
            {
                // This is the same filter as ConnectionWatchThread: only this MAC, with a live
                // socket, not needing an update and not vibrating.
                if (!tagItem.getMac().equals(address)
                    || tagItem.isNeedsUpdate()
                    || tagItem.isVibrating()
                    || tagItem.getWorker() == null
                    || tagItem.getWorker().getSocket() == null)
                {
                    continue;
                }

                // The tag is asked for its battery voltage 3 s before the voltage and battery are read.
                CoreService.requestTagBatteryVoltage(tagItem.getMac());

                try
                {
                    Thread.sleep(3000);
                }
                catch (final InterruptedException iex)
                {
                    // Do Nothing.
                }

                // Voltage "N/A" skips the battery handling, but the status update below still
                // runs.
                if (!tagItem.getBatteryVoltage().equals("N/A"))
                {
                    if (CoreService.isBatteryLow(tagItem))
                    {
                        final int battery
                            = Integer.valueOf(tagItem.getBattery());
                        // For stale data, only a value above the target becomes medium. For fresh
                        // data, a value at or below the target becomes high. A value equal to the
                        // target changes only when the data is fresh.
                        if (battery > CoreService.lowBatteryLevel)
                        {
                            tagItem.setBatteryMedium();
                        }

                        boolean alertFlag = false;

                        // The worker is checked again because it may have been cleared during the
                        // 3 s wait. A tag being upgraded never gets the low battery popup.
                        if (!TagController.isUpgrading(tagItem)
                            && tagItem.getWorker() != null)
                        {
                            alertFlag = tagItem.getWorker().shouldShowLowBatteryPopup();
                        }

                        if (alertFlag)
                        {
                            CoreService.handleLowBattery(
                                coreService,
                                coreService,
                                tagItem
                            );
                        }
                    }
                    else
                    {
                        final int battery
                            = Integer.valueOf(tagItem.getBattery());
                        if (battery <= CoreService.lowBatteryLevel)
                        {
                            tagItem.setBatteryHigh();
                            tagItem.resetSignal();
                        }
                    }
                }

                // Runs for every matching tag, whatever its voltage or battery state.
                LinquetActivity.sendMessage(
                    3,
                    tagItem.getMac()
                );
            }
        }
    }
}
