/*
 * Persists the "alarm_all" switch when its settings preference changes, then passes the new value
 * to CoreService.startRefresh and asks CoreService to reset its sync state. The change is always
 * accepted.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class AlarmAllChangeListener implements Preference.OnPreferenceChangeListener {
    final GlobleSettingsActivity activity;

    AlarmAllChangeListener(GlobleSettingsActivity globlesettingsactivity) {
        activity = globlesettingsactivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The new value arrives as an Object, and parseBoolean on its string form gives true only
        // for "true" in any letter case.
        String s = obj.toString();
        boolean flag = Boolean.parseBoolean(s);
        activity.prefsEditor.putBoolean("alarm_all", flag);
        activity.prefsEditor.commit();
        GlobleSettingsActivity globlesettingsactivity = activity;
        CoreService.startRefresh(flag);
        CoreService.resetSyncState(activity);
        return true;
    }
}
