package com.melvobex.linquet;

import android.content.DialogInterface;

final class LowBatteryDismissListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  private final String tagName;
  
  LowBatteryDismissListener(LinquetActivity paramLinquetActivity, String paramString)
  {
    this.activity = paramLinquetActivity;
    this.tagName = paramString;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    LinquetActivity.resetBatteryAlert(this.activity);
    LinquetActivity.reenableKeyguard(this.activity);
    LinquetActivity.releaseWakeLock(this.activity);
    paramDialogInterface.dismiss();
  }
}
