package com.melvobex.linquet;

import android.content.DialogInterface;

final class CloseDialogListener2
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  CloseDialogListener2(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
