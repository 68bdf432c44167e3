/*
 * Dialog button handler that builds the logout dialog through LinquetActivity.createLogoutDialog
 * and shows it, chaining one dialog into the next.
 */
package com.melvobex.linquet;

import android.content.DialogInterface;

final class ShowDialogListener
  implements DialogInterface.OnClickListener
{
  final LinquetActivity activity;
  
  ShowDialogListener(LinquetActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    LinquetActivity.createLogoutDialog(this.activity, this.activity).show();
  }
}
