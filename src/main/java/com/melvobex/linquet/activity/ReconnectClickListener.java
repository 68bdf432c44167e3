/*
 * Reconnect item on a tag's settings screen: on click it works with the tag's MAC through
 * CoreService's static calls, then closes the settings screen and returns true to mark the click
 * handled.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class ReconnectClickListener
  implements android.preference.Preference.OnPreferenceClickListener
{

    ReconnectClickListener(TagSettingsActivity tagsettingsactivity)
    {
        super();
        activity = tagsettingsactivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {

        // Status is reset and data fetched before the tag is registered, using a fresh lookup by
        // MAC. Only then does the screen close.
        CoreService.resetTagStatus(activity.tag.getMac());
        CoreService.fetchTagData(activity, activity.tag.getMac());
        CoreService.registerTag( activity, CoreService.findTag(activity.tag.getMac()));
        
        activity.finish();             

        return true;                    

    }

    final TagSettingsActivity activity;
}
