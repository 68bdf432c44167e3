/*
 * Stores the "vibrate_all" preference when it changes and asks CoreService to reset its sync
 * state. The value is parsed from its string form with Boolean.parseBoolean, and the change is
 * always accepted.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class VibrateAllChangeListener implements Preference.OnPreferenceChangeListener {
    final GlobleSettingsActivity activity;

    VibrateAllChangeListener(GlobleSettingsActivity globlesettingsactivity) {
        activity = globlesettingsactivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String s = obj.toString();
        boolean flag = Boolean.parseBoolean(s);
        activity.prefsEditor.putBoolean("vibrate_all", flag);
        activity.prefsEditor.commit();
        CoreService.resetSyncState(activity);
        return true;
    }
}
