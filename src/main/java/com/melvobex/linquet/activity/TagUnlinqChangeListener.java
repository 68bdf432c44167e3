/*
 * Unlinq checkbox on a tag's settings screen: any change opens the activity's unlinq dialog, and
 * what happens next is left to that dialog's buttons.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

final class TagUnlinqChangeListener
  implements Preference.OnPreferenceChangeListener
{

  TagUnlinqChangeListener(TagSettingsActivity tagsettingsactivity)
  {
    activity = tagsettingsactivity;
  }
  
  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {
    // The new value is accepted whatever it is. UncheckDialogListener may then turn the box back
    // off.
    activity.showUnlinqDialog();
    return true;
  }
  
  final TagSettingsActivity activity;

}
