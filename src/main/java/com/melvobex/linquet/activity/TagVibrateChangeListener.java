/*
 * Vibrate checkbox on a tag's settings screen: the new state goes into the tag, the tag is
 * re-registered with CoreService, and returning true keeps the box's value. Only "true", in any
 * case, counts as checked.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class TagVibrateChangeListener
  implements Preference.OnPreferenceChangeListener
{
  TagVibrateChangeListener(TagSettingsActivity tagsettingsactivity)
  {
    activity = tagsettingsactivity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {
    // The mapping is inverted: a checked box gives 0 retries and an unchecked box gives 1.
    if (Boolean.parseBoolean(obj.toString()))
      activity.tag.setVibrate(0);
    else
      activity.tag.setVibrate(1);
    // Marked as settings pending before it is registered.
    activity.tag.setSettingsPending(true);
    CoreService.registerTag(activity.context, activity.tag);
    return true;
  }

  final TagSettingsActivity activity;
}
