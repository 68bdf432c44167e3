/*
 * Cancels the prompt dialog whose button was pressed; the button index is ignored, so any button
 * wired to it just closes the dialog.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class PromptCancelListener
  implements android.content.DialogInterface.OnClickListener
{

  PromptCancelListener(TagSettingsActivity tagsettingsactivity)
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
