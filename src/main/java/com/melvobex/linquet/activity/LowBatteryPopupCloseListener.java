/*
 * Close button for the low-battery popup; like the cancel button, it only dismisses
 * LowBatteryPopup's static alertDialog.
 */
package com.melvobex.linquet.activity;

import android.view.View;

final class LowBatteryPopupCloseListener implements View.OnClickListener {
	final LowBatteryPopup popup;

	LowBatteryPopupCloseListener(LowBatteryPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		LowBatteryPopup.alertDialog.dismiss();
		
	}

}
