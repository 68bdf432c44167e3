/*
 * Handles the scan button. With Bluetooth off it shows the activity's shared Bluetooth dialog.
 * Otherwise it opens either the introduction screen with request code 4 or the device list with
 * request code 2, so the activity's result handling can tell the two apart.
 */
package com.melvobex.linquet;

import android.content.Intent;
import android.view.View;

import com.melvobex.linquet.activity.DeviceListActivity;
import com.melvobex.linquet.activity.IntroductionLinkTag;

final class DeviceScanClickListener
  implements View.OnClickListener
{
  final LinquetActivity activity;
  
  DeviceScanClickListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    if (!this.activity.bluetoothAdapter.isEnabled())
    {
      // The dialog is created once and kept on the activity, so repeated taps reuse it, and the
      // isShowing check keeps it from being shown twice.
      if (this.activity.pendingDialog == null) {
        this.activity.pendingDialog = this.activity.createBluetoothDialog(this.activity);
      }
      if (!this.activity.pendingDialog.isShowing()) {
        this.activity.pendingDialog.show();
      }
    }
    else if (this.activity.bluetoothAdapter.isEnabled())
    {
      if (LinquetActivity.isIntroductionEnabled(this.activity))
      {
        Intent intent = new Intent(this.activity, IntroductionLinkTag.class);
        this.activity.startActivityForResult(intent, 4);
      }
      else
      {
        Intent intent = new Intent(this.activity, DeviceListActivity.class);
        this.activity.startActivityForResult(intent, 2);
      }
    }
  }
}
