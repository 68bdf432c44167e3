/*
 * Runs when the low-battery dialog is dismissed: it clears the static dialog reference and
 * finishes the popup activity unless it is already finishing.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class LowBatteryPopupDismissListener implements DialogInterface.OnDismissListener {
	final LowBatteryPopup popup;

	LowBatteryPopupDismissListener(LowBatteryPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		LowBatteryPopup.alertDialog = null;
		if (!this.popup.isFinishing()) {
			popup.finish();
		}

	}

}
