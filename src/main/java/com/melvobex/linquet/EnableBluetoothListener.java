package com.melvobex.linquet;

import android.content.DialogInterface;

import com.melvobex.linquet.util.LinquetApplication;

final class EnableBluetoothListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  EnableBluetoothListener(LinquetActivity paramLinquetActivity)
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
        Thread.sleep(200L);
        LinquetApplication.resetState();
      }
      catch (InterruptedException localInterruptedException) {}
    }
  }
}
