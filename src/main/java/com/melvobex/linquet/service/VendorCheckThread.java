package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

/**
 * Calls restartAlarms only when the device vendor is "HTC" or "LGE". Any other vendor gets no
 * call.
 */
final class VendorCheckThread extends Thread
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
     * Constructor of the VendorCheckThread class.
     *
     * @param context
     *     the current context of this thread.
     */
    VendorCheckThread(final CoreService coreService, final Context context)
    {
        super();
        this.coreService = coreService;
        this.context = context;
    }

    /**
     * Checks the vendor of the android device and applies related
     * fixes to ensure functionality of the service.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        // Both vendor branches make the same call. The checks run in order and at most one of them
        // matches.
        if (CoreService.isManufacturer("HTC"))
        {
            CoreService.restartAlarms(context);
        }
        else if (CoreService.isManufacturer("LGE"))
        {
            CoreService.restartAlarms(context);
        }
    }
}
