/*
 * Dialog button handler that closes the dialog through cancel(), not dismiss(), so the dialog's
 * cancel listener, if set, still runs.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class DialogDismissListener
  implements android.content.DialogInterface.OnClickListener
{

  DialogDismissListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {
        dialoginterface.cancel();
  }

  final TagSettingsActivity activity;
}
