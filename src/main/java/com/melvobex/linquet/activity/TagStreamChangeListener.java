/*
 * Stream type list on a tag's settings screen: the chosen entry's value, such as "3", becomes
 * stream type 3, the tag is re-registered with CoreService, and true lets the list keep the
 * choice.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class TagStreamChangeListener
  implements Preference.OnPreferenceChangeListener
{

  TagStreamChangeListener(TagSettingsActivity tagsettingsactivity)
  {
    activity = tagsettingsactivity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {
      // The preference hands over a String. Text that is not a number throws
      // NumberFormatException.
      activity.tag.setStreamType(Integer.valueOf((String)obj).intValue());
      activity.tag.setSettingsPending(true);
      // Marked as settings pending before it is registered.
      CoreService.registerTag(activity.context, activity.tag);
      return true;

  }

  final TagSettingsActivity activity;
}
