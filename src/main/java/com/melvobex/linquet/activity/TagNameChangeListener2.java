package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class TagNameChangeListener2 implements Preference.OnPreferenceChangeListener {
    final TagSettingsActivity activity;

    TagNameChangeListener2(TagSettingsActivity settingsactivity) {
        activity = settingsactivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String name = (String) obj;
        // The new value is stored as the tag's ringtone, and the tag is then marked in range and
        // re-registered with the service.
        activity.tag.setRingtone(name);
        activity.tag.setInRange(true);
        CoreService.registerTag(activity.context, activity.tag);
        return true;
    }
}
