/*
 * Preloads the name editor with the tag's current name when the preference is tapped; returning
 * false lets the preference go on to open its dialog.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

final class TagNameEditClickListener
  implements android.preference.Preference.OnPreferenceClickListener
{

  TagNameEditClickListener(TagSettingsActivity tagsettingsactivity)
  {
    super();
    activity = tagsettingsactivity;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    activity.namePreference.getEditText().setText(activity.tag.getName());
    return false;
  }

  final TagSettingsActivity activity;
}
