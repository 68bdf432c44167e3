/*
 * Dialog button handler that clears the check box of the unlinq preference and then cancels the
 * dialog, leaving the preference unchecked after the prompt.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class UncheckDialogListener
  implements android.content.DialogInterface.OnClickListener
{

  UncheckDialogListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {

      activity.unlinqPreference.setChecked(false);
      dialoginterface.cancel();
  }

  final TagSettingsActivity activity;
}
