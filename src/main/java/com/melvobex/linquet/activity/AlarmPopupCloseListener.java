/*
 * Close button for the alarm popup: it stops the alarm through a static AlarmPopup method, then
 * finishes the popup activity.
 */
package com.melvobex.linquet.activity;

import android.view.View;

final class AlarmPopupCloseListener implements View.OnClickListener {
	final AlarmPopup popup;

	AlarmPopupCloseListener(AlarmPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		AlarmPopup.stopAlarm();
        popup.finish();
		
	}

}
