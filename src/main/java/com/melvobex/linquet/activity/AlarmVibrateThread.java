/*
 * Runs a loop on its own thread that keeps an AlarmPopup's ringtone and vibration going, one pass
 * per second. It reads the popup's static ringtone, vibrator and musicWasActive fields, so
 * ringtone must be set before the thread starts, and the loop ends only once ringtone is null.
 * Tags with a worker and tags without one take separate paths to decide whether to start the
 * ringtone and whether to vibrate.
 */
package com.melvobex.linquet.activity;

import android.content.Context;
import android.os.Vibrator;

import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.util.AppPrefs;

final class AlarmVibrateThread extends Thread {
    final AlarmPopup popup;

    AlarmVibrateThread(AlarmPopup alarmpopup) {
        super();
        popup = alarmpopup;
    }

    @Override
    public final void run() {
        // The null check at the top of each pass is the only exit. An exception inside a pass is
        // swallowed, and the loop carries on.
        do {
            if (AlarmPopup.ringtone == null)
                break;
            try {
                if (AlarmPopup.vibrator == null)
                    AlarmPopup.vibrator = (Vibrator) popup.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern {0, 500, 500} means no delay, 500 ms on, then 500 ms off.
                // vibrate(al, 0) repeats it from index 0 until it is cancelled.
                long al[] = new long[3];
                al[1] = 500L;
                al[2] = 500L;
                if (popup.tag.getWorker() != null) {
                    if (!AlarmPopup.ringtone.isPlaying()) {
                        popup.tag.getWorker();
                        if (com.melvobex.linquet.service.TagConnectionThread.isAlarmRinging() && !AlarmPopup.musicWasActive && CoreService.isTrackingEnabled())
                            AlarmPopup.ringtone.play();
                    }
                    // With a worker, vibration is restarted on every pass whatever the preferences
                    // say.
                    AlarmPopup.vibrator.vibrate(al, 0);
                } else {
                    // Without a worker, vibration is chosen from the vibrate-all preference, the
                    // tag's vibrate setting, music state and tracking state.
                    if (!AppPrefs.isAlarmAll(popup) && popup.tag.getAlarm() == 0 && !AlarmPopup.ringtone.isPlaying() && !AlarmPopup.musicWasActive && CoreService.isTrackingEnabled())
                        AlarmPopup.ringtone.play();
                    // Vibration starts when music was active or tracking is off. Without
                    // vibrate-all, a tag vibrate value of 0 also starts it.
                    if (AppPrefs.isVibrateAll(popup)) {
                        if (AlarmPopup.musicWasActive)
                            AlarmPopup.vibrator.vibrate(al, 0);
                        else if (!CoreService.isTrackingEnabled())
                            AlarmPopup.vibrator.vibrate(al, 0);
                    } else if (popup.tag.getVibrate() == 0)
                        AlarmPopup.vibrator.vibrate(al, 0);
                    else if (AlarmPopup.musicWasActive)
                        AlarmPopup.vibrator.vibrate(al, 0);
                    else if (!CoreService.isTrackingEnabled())
                        AlarmPopup.vibrator.vibrate(al, 0);
                }
                // The sleep paces the loop at about one pass per second. An interrupt only cuts
                // that one wait short.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interruptedexception) { }
            } catch (Exception exception) {
            }
        } while (true);
    }
}
