/*
 * Ties location tracking to the phone's call state: CoreService tracking is turned off while a
 * call rings or is off-hook, and turned back on once the line goes idle.
 */
package com.melvobex.linquet.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
	private static boolean logEnabled = false;

	/* (non-Javadoc)
	 * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
	 */
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// Any state other than the three handled falls to default and leaves tracking as it was;
		// the incoming number appears only in the optional log text.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: {
			CoreService.enableTracking();
			break;
		}
		case TelephonyManager.CALL_STATE_OFFHOOK: {
			if (logEnabled) {
				String log = "this phone state: offhook, " + incomingNumber;
			}
			CoreService.disableTracking();
			break;
		}
		case TelephonyManager.CALL_STATE_RINGING: {
			if (logEnabled) {
				String log = "this phone state: Ringing, " + incomingNumber;
			}
			CoreService.disableTracking();
			break;
		}
		default:
			break;
		}
		// The parent handler runs after tracking has already been switched for this state.
		super.onCallStateChanged(state, incomingNumber);
	}
}
