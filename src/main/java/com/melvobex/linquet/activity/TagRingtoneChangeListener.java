/*
 * Ringtone choice on a tag's settings screen: the value must arrive as a String or the cast throws
 * ClassCastException, and returning true lets the preference store it too.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.service.CoreService;

final class TagRingtoneChangeListener implements Preference.OnPreferenceChangeListener {
    final TagSettingsActivity activity;

    TagRingtoneChangeListener(TagSettingsActivity settingsactivity) {
        activity = settingsactivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String ringtone = (String) obj;
        // The new value is stored as the tag's ringtone, and the tag is then re-registered with
        // the service. settingsPending marks settings that are still to be sent; the server's reply
        // clears it (CommandReceiver), and the tag list does not read it.
        activity.tag.setRingtone(ringtone);
        activity.tag.setSettingsPending(true);
        CoreService.registerTag(activity.context, activity.tag);
        return true;
    }
}
