/*
 * Cancel button for the low-battery popup; it only dismisses the static alertDialog held by
 * LowBatteryPopup.
 */
package com.melvobex.linquet.activity;

import android.view.View;

final class LowBatteryPopupCancelListener implements View.OnClickListener {
	final LowBatteryPopup popup;

	LowBatteryPopupCancelListener(LowBatteryPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		LowBatteryPopup.alertDialog.dismiss();
	}

}
