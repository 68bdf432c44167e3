package com.melvobex.linquet.service;

import android.content.Context;
import android.os.Looper;

import com.melvobex.linquet.model.Tag;

final class DeviceRegisterThread extends Thread
{
    /**
     * The MAC address of the device being registered.
     */
    private final String  address;

    /**
     * The context of the current process.
     */
    private final Context context;

    /**
     * Constructor of the DeviceRegisterThread.
     *
     * @param address
     *     the MAC address of the device being registered.
     * @param context
     *     the context of the current process.
     */
    DeviceRegisterThread(final String address, final Context context)
    {
        super();
        this.address = address;
        this.context = context;
    }

    /**
     * A function to process the registration of a device after lookup.
     */
    @Override
    public final void run()
    {
        super.run();

        // Gives this thread a Looper so Handlers can be created on it. A thread runs only once, so
        // prepare is called only once per thread.
        Looper.prepare();

        // An unknown address gets an empty Tag, stored under that address before connecting. Later
        // lookups then find this same object.
        // Under the service's lock, so two threads for one new address store one Tag.
        Tag tagToRegister;
        synchronized (CoreService.class)
        {
            tagToRegister = CoreService.tagMap.get(address);

            if (tagToRegister == null)
            {
                tagToRegister = new Tag();
                CoreService.tagMap.put(address, tagToRegister);
            }
        }

        // Connects only an idle tag: one with no worker that is not connected, busy or vibrating.
        if (tagToRegister.getWorker() == null
            && !tagToRegister.isConnected()
            && !tagToRegister.isBusy()
            && !tagToRegister.isVibrating())
        {
            TagController.connect(context, tagToRegister);
        }
    }
}
