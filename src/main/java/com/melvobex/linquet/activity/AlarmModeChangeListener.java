/*
 * Applies an alarm mode picked from the settings list. When the tag has a live worker socket, it
 * stores the mode, sends the matching CoreService command, updates the list summary and
 * re-registers the tag; otherwise it only shows a toast.
 */
package com.melvobex.linquet.activity;

import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.melvobex.linquet.R;
import com.melvobex.linquet.service.CoreService;

final class AlarmModeChangeListener
  implements Preference.OnPreferenceChangeListener
{

  AlarmModeChangeListener(TagSettingsActivity tagsettingsactivity, ListPreference listpreference)
  {
    activity = tagsettingsactivity;
    modePreference = listpreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {

      if(activity.tag.getWorker() != null && activity.tag.getWorker().getSocket() != null) {

          // The new value arrives as a String and must be numeric, or valueOf throws; e.g. "3"
          // becomes 3.
          activity.tag.setAlarmMode(Integer.valueOf((String)obj).intValue());
          activity.tag.setSettingsPending(true);
          
          // Only 1 and 3 have their own branch; any other number, such as 2, falls through to the
          // short alarm command.
          if(activity.tag.getAlarmMode() == 1) {

              CoreService.setTagSilentMode(activity.tag.getMac());              
              modePreference.setSummary("Slient Mode");
          
          } else if (activity.tag.getAlarmMode() == 3) {
              
              CoreService.setTagLongAlarmMode(activity.tag.getMac());              
              modePreference.setSummary("Long Alarm Mode");
          
          } else {
              
              CoreService.setTagShortAlarmMode(activity.tag.getMac());              
              modePreference.setSummary("Short Alarm Mode");
          
          }

           
          CoreService.registerTag(activity.context, activity.tag);

      } else {
          Toast.makeText( activity, activity.getString(R.string.message_1806).toString(), Toast.LENGTH_LONG).show();
      }

      // True is returned in both branches, so the list keeps the picked value even when the toast
      // branch ran.
      return true;
  }

  final TagSettingsActivity activity;
  private final ListPreference modePreference;
}
