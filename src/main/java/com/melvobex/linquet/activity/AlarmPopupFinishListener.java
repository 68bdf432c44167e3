/*
 * Closes the alarm popup on a click, stopping the alarm through the static AlarmPopup.stopAlarm
 * before finishing the popup activity.
 */
package com.melvobex.linquet.activity;

import android.view.View;

final class AlarmPopupFinishListener
  implements android.view.View.OnClickListener
{

    AlarmPopupFinishListener(AlarmPopup alarmpopup)
    {
        super();
        popup = alarmpopup;
    }

    @Override
    public final void onClick(View view)
    {
        AlarmPopup.stopAlarm();
        popup.finish();
    }

    final AlarmPopup popup;
}
