/*
 * Stores the save-to-server switch under the key held in the parmeter_saveToServer string
 * resource, then asks CoreService to reset its sync state. The value is parsed from its string
 * form with Boolean.parseBoolean, and the change is always accepted.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.R;
import com.melvobex.linquet.service.CoreService;

final class SaveToServerChangeListener implements Preference.OnPreferenceChangeListener {
    final GlobleSettingsActivity activity;

    SaveToServerChangeListener(GlobleSettingsActivity globlesettingsactivity) {
        activity = globlesettingsactivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String s = obj.toString();
        boolean flag = Boolean.parseBoolean(s);
        activity.prefsEditor.putBoolean(activity.getString(R.string.parmeter_saveToServer).toString(), flag);
        activity.prefsEditor.commit();
        CoreService.resetSyncState(activity);
        return true;
    }
}
