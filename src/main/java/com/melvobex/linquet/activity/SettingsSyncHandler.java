/*
 * Refreshes the alarm-all and vibrate-all preference checkboxes from stored values when a message
 * arrives. A what of 0 updates both, 1 updates only alarm-all, and 2 updates only vibrate-all;
 * other values are ignored. Each missing key counts as false.
 */
package com.melvobex.linquet.activity;

import android.os.Handler;
import android.os.Message;

final class SettingsSyncHandler extends Handler {
    final GlobleSettingsActivity activity;

    SettingsSyncHandler(GlobleSettingsActivity globlesettingsactivity) {
        super();
        activity = globlesettingsactivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Case 0 has no break, so after these two lines it runs case 1 as well.
                activity.alarmAllPref.setChecked(activity.prefs.getBoolean("alarm_all", false));
                activity.vibrateAllPref.setChecked(activity.prefs.getBoolean("vibrate_all", false));

            case 1:
                activity.alarmAllPref.setChecked(activity.prefs.getBoolean("alarm_all", false));
                break;

            case 2:
                activity.vibrateAllPref.setChecked(activity.prefs.getBoolean("vibrate_all", false));
                break;
        }
    }
}
