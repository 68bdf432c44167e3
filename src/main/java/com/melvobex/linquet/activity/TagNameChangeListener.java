/*
 * Saves a renamed tag: the new name goes into the Tag, its details are flagged unsent, the name
 * summary is updated, and the tag is re-registered with CoreService and renamed through
 * LinquetApiClient.renameTag.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;

final class TagNameChangeListener
  implements Preference.OnPreferenceChangeListener
{

  TagNameChangeListener(TagSettingsActivity tagsettingsactivity)
  {
    activity = tagsettingsactivity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {
      String newName = (String) obj;
      activity.tag.setName(newName);
      activity.tag.setDetailsSent(false);
	  activity.namePreference.setSummary(activity.tag.getName());
      CoreService.registerTag(activity.context, activity.tag);
      LinquetApiClient client = new LinquetApiClient(activity.context);
      client.renameTag( activity.tag.getMac(), activity.tag.getName() );
      // True keeps the edited text in the preference.
      return true;
  }

  final TagSettingsActivity activity;

}
