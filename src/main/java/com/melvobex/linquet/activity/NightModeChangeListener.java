/*
 * Stores the "profile_nightMode" preference when it changes, then applies it through
 * GlobleSettingsActivity.applyNightMode and passes the same value to CoreService.setPowerSaving.
 * One switch therefore drives both settings, and the change is always accepted.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class NightModeChangeListener implements Preference.OnPreferenceChangeListener {
    final GlobleSettingsActivity activity;

    NightModeChangeListener(GlobleSettingsActivity globlesettingsactivity) {
        activity = globlesettingsactivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String s = obj.toString();
        boolean flag = Boolean.parseBoolean(s);
        activity.prefsEditor.putBoolean("profile_nightMode", flag);
        activity.prefsEditor.commit();
        GlobleSettingsActivity.applyNightMode(activity, flag);
        CoreService.setPowerSaving(activity, flag);
        return true;
    }
}
