/*
 * Handles a dialog button by calling cancel(), which also runs any cancel listener on the dialog
 * before it closes.
 */
package com.melvobex.linquet;

import android.content.DialogInterface;

final class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  DismissDialogListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
