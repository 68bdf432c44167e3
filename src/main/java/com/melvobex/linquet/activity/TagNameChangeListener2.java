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
        // The new value is stored as the tag's ringtone, and the tag is then re-registered with
        // the service. inRange marks settings that are still to be sent; the server's reply
        // clears it (CommandReceiver), and the tag list does not read it.
        activity.tag.setRingtone(name);
        activity.tag.setInRange(true);
        CoreService.registerTag(activity.context, activity.tag);
        return true;
    }
}
