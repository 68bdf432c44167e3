/*
 * OK handler of the low battery dialog: clears the alert state, puts the keyguard back, releases
 * the wake lock, then closes the dialog with dismiss(), so no cancel listener runs.
 */
package com.melvobex.linquet;

import android.content.DialogInterface;

final class LowBatteryDismissListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  private final String tagName;
  
  LowBatteryDismissListener(LinquetActivity activity, String tagName)
  {
    this.activity = activity;
    this.tagName = tagName;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    LinquetActivity.resetBatteryAlert(this.activity);
    LinquetActivity.reenableKeyguard(this.activity);
    LinquetActivity.releaseWakeLock(this.activity);
    dialog.dismiss();
  }
}
