/*
 * A ringtone preference that keeps the chosen ringtone in its public ringtoneUri field instead of
 * the preference store. The picker's starting selection comes from that field through
 * onRestoreRingtone, and each non-null pick is written back to it through onSaveRingtone.
 */
package com.melvobex.linquet.util;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class AlarmPreference extends RingtonePreference{
	private RingtoneCallback listener;
	public Uri ringtoneUri;

	public AlarmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected Uri onRestoreRingtone() {
		return ringtoneUri;
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {

		// A null URI leaves the earlier value in place.
		if (ringtoneUri != null) {
		// Set field
			this.ringtoneUri = ringtoneUri;
		
			if (listener != null) {
				RingtoneCallback callback = listener;
			}
		}
	}
}
