package com.melvobex.linquet;

import android.content.DialogInterface;
import android.content.Intent;

import com.melvobex.linquet.activity.DeviceListActivity;

final class EnableBluetoothScanListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  EnableBluetoothScanListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (!this.activity.bluetoothAdapter.isDiscovering())
    {
      this.activity.bluetoothAdapter.enable();
      try
      {
        Thread.sleep(600L);
      }
      catch (InterruptedException localInterruptedException) {}
      if (this.activity.bluetoothAdapter.isEnabled())
      {
        Intent localIntent = new Intent(this.activity, DeviceListActivity.class);
        this.activity.startActivityForResult(localIntent, 2);
      }
    }
  }
}
