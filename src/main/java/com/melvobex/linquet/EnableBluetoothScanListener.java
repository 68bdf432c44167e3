/*
 * Dialog button handler and one-shot broadcast receiver that turns Bluetooth on and then opens the
 * device list with request code 2. It registers itself for adapter state changes before calling
 * enable. onReceive then unregisters it and launches the list once the reported state is STATE_ON.
 */
package com.melvobex.linquet;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvobex.linquet.activity.DeviceListActivity;

final class EnableBluetoothScanListener
  extends BroadcastReceiver
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  EnableBluetoothScanListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (!this.activity.bluetoothAdapter.isDiscovering())
    {
      // enable() only starts turning Bluetooth on: the scan opens once the adapter reports it is on.
      this.activity.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
      this.activity.bluetoothAdapter.enable();
      // If the adapter already reports enabled, no state change broadcast may follow. A built
      // STATE_ON intent therefore drives onReceive directly, which also unregisters the receiver.
      if (this.activity.bluetoothAdapter.isEnabled())
      {
        onReceive(this.activity, new Intent().putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
      }
    }
  }

  public final void onReceive(Context context, Intent intent)
  {
    // Intermediate states are ignored, so the receiver stays registered until the adapter reports
    // it is on.
    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON)
    {
      this.activity.unregisterReceiver(this);
      Intent listIntent = new Intent(this.activity, DeviceListActivity.class);
      this.activity.startActivityForResult(listIntent, 2);
    }
  }
}
