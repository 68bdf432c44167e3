/*
 * Button of the update-available dialog: sets the tag's last command to "None", then starts the
 * update through the activity.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class UpdateAvailableDialogListener
  implements android.content.DialogInterface.OnClickListener
{

  UpdateAvailableDialogListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {
    // The last command is cleared before the update starts. A null last command would throw here.
    if (!activity.tag.getLastCommand().equals("None")) {
        activity.tag.setLastCommand("None");
    }
    activity.startUpdate();
  }

  final TagSettingsActivity activity;
}
