/*
 * Button handler for a settings dialog that cancels it; cancel() also fires any cancel listener on
 * the dialog before dismissing it.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class DialogCancelListener
  implements android.content.DialogInterface.OnClickListener
{

  DialogCancelListener(TagSettingsActivity tagsettingsactivity)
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
