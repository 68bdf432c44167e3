/*
 * Turns numbered messages into actions on TagSettingsActivity: 1 opens the update-available
 * dialog, 4 the confirm dialog, 5 starts the update, 8 moves the progress bar, 3 and 9 close the
 * progress dialog and report the result, 2 shows the tag info, 7 hands off to notifyTagAndFinish,
 * and 6 or any other code is ignored.
 */
package com.melvobex.linquet.activity;

import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.widget.Toast;

import com.melvobex.linquet.R;

final class SettingsUpdateHandler extends Handler
{

  SettingsUpdateHandler(TagSettingsActivity tagsettingsactivity, Preference preference1)
  {
    super();
    activity = tagsettingsactivity;
    versionPreference = preference1;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    
    switch (message.what) {
        case 3:
            // This handler runs on the UI thread: the dialog is dismissed at once, without waiting.
            if(activity.updateDialog != null && activity.updateDialog.isShowing() ) {
                activity.updateDialog.dismiss();
            } 
            
            activity.showTagInfoDialog();
            activity.findPreference("linquetver").setSummary(activity.getString(R.string.message_1810));
            // The firmware version takes the app's version code. VersionClickListener
            // compares against it.
            activity.tag.setFirmwareVersion(activity.getLinquetVersionCode());
            // The version is read back after setFirmwareVersion, so the title shows the value just
            // stored, formatted by formatVersion.
            versionPreference.setTitle((new StringBuilder("Version ")).append(TagSettingsActivity.formatVersion(activity.tag.getFirmwareVersion())).toString());
            
            break;
            
        case 8:
            // Progress comes as a decimal string under "Key" and is cut toward zero for the bar,
            // e.g. "42.7" shows as 42; a missing key makes parseDouble throw.
            double progress = Double.parseDouble( message.getData().getString("Key") );
            if ( activity.updateDialog != null &&  activity.updateDialog.isShowing())
              activity.updateDialog.setProgress((int)progress);
            break;
        case 1:
           activity.showUpdateAvailableDialog();
           break;
        case 9:
            if ( activity.updateDialog != null &&  activity.updateDialog.isShowing())
              activity.updateDialog.dismiss();
            // The tag's last command is reset to "None" before the long toast tells the user.
            activity.tag.setLastCommand("None");
            Toast.makeText( activity, activity.getString(R.string.message_1801).toString(), Toast.LENGTH_LONG).show();
            break;
        case 2:
            activity.showTagInfoDialog();
            break;
        case 7:
            TagSettingsActivity.notifyTagAndFinish(activity);
            break;
        case 5:
           activity.startUpdate();
           break;
        case 4:
           activity.showUpdateConfirmDialog();
           break;
        case 6:
        default:
           break;
    }
  }

  final TagSettingsActivity activity;
  private final Preference versionPreference;
}
