/*
 * Reconciles the static CoreService.batteryLevel with the powerSaving flag. With power saving on,
 * level 1 moves to 2 and triggers a refresh and a flag reset. Levels 0 and 2 only call
 * isLegacyDevice. The settings screen and sync state are then reset. With power saving off, level
 * 1 drops to 0 with a refresh, flag reset, sync reset and screen refresh, while level 2 drops to 0
 * with nothing else.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

import com.melvobex.linquet.activity.GlobleSettingsActivity;
import com.melvobex.linquet.util.AppPrefs;

final class SettingsApplyThread extends Thread
{
    /**
     * The context to apply settings under.
     */
    private final Context context;

    /**
     * Constructor of the SettingsApplyThread class.
     *
     * @param context
     *     the context of the current process.
     */
    SettingsApplyThread(final Context context)
    {
        super();
        this.context = context;
    }

    /**
     * Apply current battery settings to the service.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        if (CoreService.powerSaving)
        {
            switch (CoreService.batteryLevel)
            {
                case 0:
                    CoreService.isLegacyDevice();
                    break;

                case 1:
                    CoreService.isLegacyDevice();
                    CoreService.batteryLevel = 2;

                    CoreService.startRefresh(false);
                    AppPrefs.resetFlags(context);
                    break;

                case 2:
                    CoreService.isLegacyDevice();
                    break;

                default: //do nothing.
            }

            // These two calls run for every level while power saving is on, including values
            // outside 0 to 2.
            GlobleSettingsActivity.refresh();
            CoreService.resetSyncState(context);
        }
        else
        {
            switch (CoreService.batteryLevel)
            {
                case 1:
                    CoreService.batteryLevel = 0;
                    CoreService.startRefresh(false);
                    AppPrefs.resetFlags(context);

                    CoreService.resetSyncState(context);

                    GlobleSettingsActivity.refresh();
                    break;

                case 2:
                    // Unlike level 1, dropping from level 2 starts no refresh and resets no flags
                    // or sync state.
                    CoreService.batteryLevel = 0;
                    break;

                default: //do nothing.
            }
        }
    }
}
