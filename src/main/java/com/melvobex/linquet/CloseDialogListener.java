/*
 * Button handler whose click cancels the dialog, so an attached cancel listener fires as the
 * dialog goes away.
 */
package com.melvobex.linquet;

import android.content.DialogInterface;

final class CloseDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  CloseDialogListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
