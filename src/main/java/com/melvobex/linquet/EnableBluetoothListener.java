/*
 * Dialog button handler that turns the Bluetooth adapter on unless a discovery is running, then
 * calls LinquetApplication.resetState after a 200 ms pause.
 */
package com.melvobex.linquet;

import android.content.DialogInterface;

import com.melvobex.linquet.util.LinquetApplication;

final class EnableBluetoothListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  EnableBluetoothListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (!this.activity.bluetoothAdapter.isDiscovering())
    {
      this.activity.bluetoothAdapter.enable();
      try
      {
        // If the sleep is interrupted, resetState is skipped.
        Thread.sleep(200L);
        LinquetApplication.resetState();
      }
      catch (InterruptedException e) {}
    }
  }
}
