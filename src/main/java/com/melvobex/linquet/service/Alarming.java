package com.melvobex.linquet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.melvobex.linquet.activity.AlarmPopup;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;

/**
 * Raises the alarm popup for the tag named by the "mac_address" extra. Unknown MACs are ignored.
 */
public class Alarming extends BroadcastReceiver {
	private Context context;
	private static boolean alarmSounding = false;

	/**
	 * Popup state is kept in AlarmPopup's static fields. The whole method does nothing while a
	 * popup is active.
	 */
	private synchronized void playAlarm(Tag tag) {
		if (!AlarmPopup.isPopupActive()) {
			AlarmPopup.reset();
			String ringtone = tag.getRingtone();

			if (ringtone != null) {
				AlarmPopup.ringtone = RingtoneManager.getRingtone(context,
						Uri.parse(ringtone)); // use backed one
			} else {
				String uriSrc = Settings.System.DEFAULT_RINGTONE_URI.toString();
				Uri uriDef = Settings.System.DEFAULT_RINGTONE_URI;
				AlarmPopup.ringtone = RingtoneManager.getRingtone(context,
						uriDef); // use system default one
			}

			// Stream type 4 means mute-only. The ringtone is still loaded, but no popup is
			// started.
			boolean muteOnly = tag.getStreamType() == 4;
			if (!muteOnly) {
				if ((AlarmPopup.ringtone != null) && (tag != null)
						&& (tag.getName() != null)) {
					// Starts the popup only when no alarm is active. FLAG_ACTIVITY_NEW_TASK is
					// required to start an activity from a receiver's context.
					// The ringtone chosen above (the tag's, else the default) is the one the popup plays.
					if (!AlarmPopup.alarmActive) {
						Intent intent = new Intent(this.context, AlarmPopup.class);
						intent.putExtra("mac_address", tag.getMac());
						intent.putExtra("ringtone", tag.getRingtone());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.context.startActivity(intent);
					}
				}
				if (AlarmPopup.alarmActive) {
					AlarmPopup.alarmActive = false;
					AlarmPopup.ringtone = null;
				}
			}
			try {
				// Short pause before returning. An interruption is swallowed.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String mac = intent.getStringExtra("mac_address");

		Tag tag = CoreService.findTag(mac);

		if (tag != null) {

			// With no worker and neither the alarm-all nor the vibrate-all preference set, it
			// skips only when both the vibrate and the alarm settings are non-zero. With both
			// preferences set, nothing plays. In every other case it plays.
			if (tag.getWorker() == null) {
				if (!AppPrefs.isAlarmAll(context)
						&& !AppPrefs.isVibrateAll(context)) {

					if (tag.getVibrate() != 0 && tag.getAlarm() != 0) {
						return;
					}
					playAlarm(tag);
					return;
				} else {
					if (AppPrefs.isAlarmAll(context)
							&& AppPrefs.isVibrateAll(context)) {
						return;
					}
				}
			}
			playAlarm(tag);
		}

	}

}
