package com.melvobex.linquet.activity;

import android.os.Message;
import android.preference.Preference;
import android.widget.Toast;

import com.melvobex.linquet.R;

final class LocateOrVersionClickListener
  implements android.preference.Preference.OnPreferenceClickListener
{

  LocateOrVersionClickListener(TagSettingsActivity tagsettingsactivity, Preference preference, int i)
  {
    activity = tagsettingsactivity;
    preference1 = preference;
    index = i;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference)
  {

      // With no worker, only a toast is shown.
      if(activity.tag.getWorker() != null) {

          Message message = new Message();
          
          // This path runs only when the service is not connected. A connected service shows
          // message_1807 instead.
          if(!activity.isServiceConnected()) {
              
              if(preference1.getSummary().equals("N/A")) {
                  Toast.makeText( activity, activity.getString(R.string.message_1815).toString(), Toast.LENGTH_LONG).show();
              } else {
                  // The poll count holds the installed version code. When it equals index, the
                  // confirm dialog (4) is shown; otherwise the update-available dialog (1) is
                  // shown.
                  if(activity.tag.getPollCount() == index ) {
                      message.what = 4;
                      TagSettingsActivity.handler.sendMessage(message);
                      preference1.setSummary( activity.getString(R.string.message_1810).toString() );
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
  private final Preference preference1;
  private final int index;
}
