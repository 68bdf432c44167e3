package com.melvobex.linquet;

import android.content.DialogInterface;

final class DismissDialogListener2
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  DismissDialogListener2(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
