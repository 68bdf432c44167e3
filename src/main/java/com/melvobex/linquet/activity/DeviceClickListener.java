/*
 * Returns the Bluetooth device picked from the discovery list to the caller. The tapped device's
 * address and name go into the result intent with RESULT_OK, and the list activity finishes.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DeviceClickListener implements AdapterView.OnItemClickListener {
    final DeviceListActivity activity;

    DeviceClickListener(DeviceListActivity devicelistactivity) {
        activity = devicelistactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // The position indexes devices, which the discovery receiver fills in step with the adapter
        // rows.
        BluetoothDevice bluetoothDevice = (BluetoothDevice) activity.devices.get(position);
        Intent intent = new Intent();
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, bluetoothDevice.getAddress());
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, bluetoothDevice.getName());
        // The result is set before finish, which is required for it to reach the activity that
        // started this one.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
