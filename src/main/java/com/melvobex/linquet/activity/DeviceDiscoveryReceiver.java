/*
 * Handles Bluetooth discovery broadcasts for DeviceListActivity. A found device is added when it
 * is unbonded, has a name that matches the accepted names, and passes the isNewDevice check. It
 * goes into both the adapter rows and the devices list, keeping the two in the same order. When
 * discovery finishes, the spinner stops, the scan button is re-enabled, and the title and button
 * change depending on whether anything was found.
 */
package com.melvobex.linquet.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvobex.linquet.R;
import com.melvobex.linquet.util.DeviceItem;

final class DeviceDiscoveryReceiver extends BroadcastReceiver {
    final DeviceListActivity activity;

    DeviceDiscoveryReceiver(DeviceListActivity devicelistactivity) {
        super();
        activity = devicelistactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The accepted names are exactly "BTAlertor" or "Linquet", or any name starting with
            // "LINQUET" (case-sensitive). getName is null-checked before the string tests use it,
            // and bonded devices are skipped.
            if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && bluetoothDevice.getName() != null && ("BTAlertor".equals(bluetoothDevice.getName()) || "Linquet".equals(bluetoothDevice.getName()) || bluetoothDevice.getName().startsWith("LINQUET"))) {
                DeviceItem deviceitem = new DeviceItem(bluetoothDevice.getName(), "Pair this device", R.drawable.tag_available);
                // isNewDevice is given only the device name, so repeated ACTION_FOUND broadcasts
                // for one name add a single row.
                if (DeviceListActivity.isNewDevice(activity, bluetoothDevice.getName())) {
                    // Both lists must grow together, because DeviceClickListener reads devices by
                    // the tapped row's position.
                    activity.deviceAdapter.add(deviceitem);
                    activity.devices.add(bluetoothDevice);
                }
            }
        } else if (android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            activity.setProgressBarIndeterminateVisibility(false);
            activity.scanButton.setEnabled(true);
            // With no results, the title asks for the tag to be turned on and the button becomes
            // "Rescan". Otherwise the button is hidden.
            if (activity.deviceAdapter.getCount() == 0) {
                activity.setTitle("No Linquet found, turn on Linquet");
                activity.scanButton.setText("Rescan");
            } else {
                activity.setTitle(R.string.select_device);
                activity.scanButton.setVisibility(View.GONE);
            }
        }
    }
}
