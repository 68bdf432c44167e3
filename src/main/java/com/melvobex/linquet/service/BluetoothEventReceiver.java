/*
 * Handles system Bluetooth broadcasts for the CoreService passed in at construction. Adapter state
 * changes update the shared static CoreService.initialized flag and may start a battery check. An
 * ACL connection saves the tag's position and deletes its record, both by device address. An ACL
 * disconnection of a known tag reports a failed upgrade and updates the tag through the API
 * client. If the tag then has an idle worker, the receiver requests a GPS fix, shuts down the
 * worker and passes the follow-up fetch, location send and status thread to a background thread.
 */
package com.melvobex.linquet.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvobex.linquet.model.Tag;

final class BluetoothEventReceiver extends BroadcastReceiver
{
    /**
     * A reference to the service used to communicate.
     */
    final CoreService coreService;

    /**
     * Constructor for BluetoothEventReceiver class.
     *
     * @param coreService
     *     the CoreService that will receive bluetooth events.
     */
    BluetoothEventReceiver(final CoreService coreService)
    {
        super();
        this.coreService = coreService;
    }

    /**
     * A function to determine how incoming bluetooth events are handled.
     *
     * @param context
     *     The context being used during the call.
     * @param intent
     *     The intent that triggered this call.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // The action may be null; each check calls equals on a constant, so a null action matches
        // no branch and nothing happens.
        final String action = intent.getAction();

        //action for device pairing.
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
        {
            final BluetoothDevice device       = intent.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE
            );
            final int             bondState    = intent.getIntExtra(
                BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_NONE
            );
            final int             prevBondState
                                               = intent.getIntExtra(
                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                BluetoothDevice.BOND_NONE
            );
        }

        //action for bluetooth adapter state change.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
            final BluetoothDevice device = intent.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE
            );
            final int             adapterState
                                         = intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR
            );

            // Only STATE_ON sets the flag. An unlisted value, such as the ERROR default used when
            // the extra is absent, leaves the flag as it was.
            switch (adapterState)
            {
                case BluetoothAdapter.STATE_ON:
                    CoreService.initialized = true;
                    break;

                case BluetoothAdapter.STATE_OFF:
                    CoreService.initialized = false;
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    CoreService.initialized = false;
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    CoreService.initialized = false;
                    break;
            }

            // The check reads the flag after the switch, so STATE_OFF and both transition states
            // start a battery check. An unlisted state starts one only if the flag was already
            // false.
            if (!CoreService.initialized)
            {
                CoreService.startBatteryCheck(coreService, context);
            }
        }

        //found devices are not handled here.
        if (!BluetoothDevice.ACTION_FOUND.equals(action))
        {
            //action for device connected.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
            {
                // Any exception ends this branch silently, so a failure while saving the position
                // also skips deleteTagRecord.
                try
                {
                    final BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE
                    );

                    // A broadcast without a device extra does nothing.
                    if (device != null)
                    {
                        CoreService.findTag(device.getAddress());
                        // The position is saved before the record for the same address is deleted.
                        CoreService.saveTagPosition(
                            coreService,
                            device.getAddress()
                        );

                        CoreService.deleteTagRecord(
                            coreService,
                            device.getAddress()
                        );
                    }
                }
                catch (final Exception e)
                {
                    // Do Nothing.
                }
            }

            //action for device disconnected.
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            {
                try
                {
                    final BluetoothDevice deviceDisconnected
                        = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Only addresses that CoreService.findTag resolves go further. The tag is
                    // looked up a second time on the next line.
                    if (deviceDisconnected != null
                        && CoreService.findTag(deviceDisconnected.getAddress()) != null)
                    {
                        final Tag tagDevice
                            = CoreService.findTag(deviceDisconnected.getAddress());

                        TagController.reportUpgradeFailed(tagDevice);

                        // The API update with "0" is sent before the worker check below, so it
                        // runs even when the worker is missing or busy.
                        new LinquetApiClient(context).updateTag(tagDevice, "0");

                        try
                        {
                            // onReceive runs on the main thread, so this sleep blocks it for
                            // 100 ms. A lost tag's longer waits run on their own thread below.
                            Thread.sleep(100);
                        }
                        catch (final InterruptedException iex)
                        {
                            // Do Nothing.
                        }

                        // A tag without a worker, or one marked busy, gets no location request,
                        // teardown or follow-up thread.
                        if (tagDevice != null
                            && tagDevice.getWorker() != null
                            && !tagDevice.isBusy())
                        {
                            // An empty intent carrying only CoreService.gpsProviderAction is
                            // broadcast to request a GPS-based location.
                            final Intent locationIntent = new Intent();
                            locationIntent.setAction(CoreService.gpsProviderAction);
                            context.sendBroadcast(locationIntent);

                            if (tagDevice.getWorker() != null)
                            {
                                // The socket is cleared before the worker is terminated, and the
                                // worker reference is then dropped.
                                tagDevice.getWorker().clearSocket();
                                tagDevice.getWorker().terminate();
                            }

                            // The worker is set to null and lastUpdated is stamped before the
                            // thread starts, so code that checks for a worker sees the tag as
                            // disconnected.
                            tagDevice.setWorker(null);
                            tagDevice.setLastUpdated(System.currentTimeMillis());
                            // The rest runs on its own thread, so a lost tag's 7 s of waits do not
                            // hold the main thread.
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // A lost tag waits 1 s, fetches its data, then waits 6 s
                                    // before its location is sent. Any other tag sends its
                                    // location at once.
                                    if (tagDevice.isLost())
                                    {
                                        try
                                        {
                                            Thread.sleep(1000);
                                        }
                                        catch (final InterruptedException iex)
                                        {
                                            // Do Nothing.
                                        }
                                        CoreService.fetchTagData(context, tagDevice.getMac());

                                        try
                                        {
                                            Thread.sleep(6000);
                                        }
                                        catch (final InterruptedException iex)
                                        {
                                            // Do Nothing.
                                        }
                                    }

                                    CoreService.sendTagLocation(context, tagDevice.getMac());

                                    // The flag is read when the thread reaches this point, after
                                    // any waits. An adapter change during those waits decides
                                    // whether 4 or 0 is passed.
                                    if (CoreService.initialized)
                                    {
                                        CoreService.startTagStatusThread(
                                            context,
                                            tagDevice.getMac(),
                                            4
                                        );
                                    }
                                    else
                                    {
                                        CoreService.startTagStatusThread(
                                            context,
                                            tagDevice.getMac(),
                                            0
                                        );
                                    }
                                }
                            }.start();
                        }
                    }
                }
                catch (final Exception e)
                {
                    // Do Nothing.
                }
            }
        }
    }
}
