/*
 * Alarm checkbox on a tag's settings screen: the new state goes into the tag, the tag is
 * re-registered with CoreService, and returning true lets the box keep its value.
 * Boolean.parseBoolean is true only for "true" in any case, so other text counts as unchecked.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class TagAlarmChangeListener
  implements Preference.OnPreferenceChangeListener
{

  TagAlarmChangeListener(TagSettingsActivity tagsettingsactivity)
  {
    activity = tagsettingsactivity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {
    // The mapping is inverted: a checked box sets alarm to 0 and an unchecked box sets it to 1.
    if (Boolean.parseBoolean(obj.toString()))
      activity.tag.setAlarm(0);
    else
      activity.tag.setAlarm(1);
    // Marked as settings pending before it is registered.
    activity.tag.setSettingsPending(true);
    CoreService.registerTag(activity.context, activity.tag);
    return true;
  }

  final TagSettingsActivity activity;
}
