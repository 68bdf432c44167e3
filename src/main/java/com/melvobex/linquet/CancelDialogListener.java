/*
 * Dialog button handler: cancel() closes the dialog and first runs its cancel listener, if one is
 * set; the activity is only kept.
 */
package com.melvobex.linquet;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  CancelDialogListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
