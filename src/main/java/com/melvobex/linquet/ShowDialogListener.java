package com.melvobex.linquet;

import android.content.DialogInterface;

final class ShowDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  ShowDialogListener(LinquetActivity paramLinquetActivity)
  {
    this.activity = paramLinquetActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    LinquetActivity.createLogoutDialog(this.activity, this.activity).show();
  }
}
