/*
 * When the alarm dialog is dismissed, stops the alarm through AlarmPopup's static stopAlarm and
 * then finishes the AlarmPopup activity that owns the dialog.
 */
package com.melvobex.linquet.activity;

import android.content.DialogInterface;

final class AlarmPopupDismissListener implements DialogInterface.OnDismissListener {
    final AlarmPopup popup;

    AlarmPopupDismissListener(AlarmPopup alarmpopup) {
        popup = alarmpopup;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        AlarmPopup.stopAlarm();
        popup.finish();
    }
}
