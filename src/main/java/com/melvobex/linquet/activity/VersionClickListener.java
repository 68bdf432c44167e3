/*
 * Version item on a tag's settings screen: decides whether to ask for an update or say why not. A
 * toast covers the no-worker, busy and "N/A" cases; otherwise message 4 or 1 goes to
 * TagSettingsActivity's static handler.
 */
package com.melvobex.linquet.activity;

import android.os.Message;
import android.preference.Preference;
import android.widget.Toast;

import com.melvobex.linquet.R;

final class VersionClickListener
  implements android.preference.Preference.OnPreferenceClickListener
{

  VersionClickListener(TagSettingsActivity tagsettingsactivity, Preference preference, int versionCode)
  {
    activity = tagsettingsactivity;
    versionPreference = preference;
    appVersionCode = versionCode;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference)
  {

      // With no worker, only a toast is shown.
      if(activity.tag.getWorker() != null) {

          // One Message serves both handler branches, and at most one of them sends it.
          Message message = new Message();
          
          // This path runs only while no tag is being updated. Otherwise message_1807 is
          // shown instead.
          if(!activity.isUpdateRunning()) {
              
              // A summary of exactly "N/A" shows message_1815 and sends nothing.
              if(versionPreference.getSummary().equals("N/A")) {
                  Toast.makeText( activity, activity.getString(R.string.message_1815).toString(), Toast.LENGTH_LONG).show();
              } else {
                  // The firmware version holds the installed version code. When it equals the app's, the
                  // confirm dialog (4) is shown; otherwise the update-available dialog (1) is
                  // shown.
                  if(activity.tag.getFirmwareVersion() == appVersionCode ) {
                      message.what = 4;
                      TagSettingsActivity.handler.sendMessage(message);
                      // After message 4 the summary shows message_1810; the update-available
                      // branch leaves it unchanged.
                      versionPreference.setSummary( activity.getString(R.string.message_1810) );
                  } else {
                      message.what = 1;
                      TagSettingsActivity.handler.sendMessage(message);
                  }    
            
              }
          
          } else {
              Toast.makeText( activity, activity.getString(R.string.message_1807).toString(), Toast.LENGTH_LONG).show();
          }      
      
      } else {

          Toast.makeText( activity, activity.getString(R.string.message_1806).toString(), Toast.LENGTH_LONG).show();          
      
      }      

      // Always returns true, so the click is consumed whichever branch ran.
      return true;
  }

  final TagSettingsActivity activity;
  private final Preference versionPreference;
  private final int appVersionCode;
}
