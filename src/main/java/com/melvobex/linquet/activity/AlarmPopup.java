/*
 * Shows a non-cancelable alarm dialog for the tag whose address arrives in the launching intent,
 * looked up through CoreService.findTag. onCreate fills in the tag's name and icon, sets the
 * ringtone stream and ring volume from the tag's stream type, wires the click and dismiss
 * listeners, shows the dialog and starts AlarmVibrateThread. onResume wakes the screen and
 * disables the keyguard, and finish releases both. The ringtone, dialog, vibrator, current
 * instance and alarm flags are static so that stopAlarm can silence and close the popup from any
 * other part of the app.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.TagConnectionThread;
import com.melvobex.linquet.util.AppPrefs;

public class AlarmPopup extends Activity {

    private static final String TAG = "AlarmPopup";

    /**
     * Debugging flag.
     */
    private static boolean suppressFlag = false;

    /**
     * Keep a reference to the alarming ringtone. There is only one in the whole
     * system so this needs to be shared across the code so we can turn it off.
     */
    public static Ringtone ringtone = null;

    /**
     * The popup currently shown.
     */
    public static AlarmPopup instance = null;

    /**
     * Flag that indicates if the music was playing when the alarm
     * was triggered.
     */
    static boolean musicWasActive = false;

    /**
     * The flag that indicates if the alarm is active or not
     */
    public static boolean alarmActive = false;

    /**
     * Keep the dialog as a static that way we can dismiss the dialog
     * from anywhere easily.
     */
    public static AlertDialog dialog = null;

    /**
     * Vibrator used by the alarm.
     */
    static Vibrator vibrator;

    /**
     * Counter used to know how many popups are active.
     */
    private static int popupCount = 0;

    /**
     * Wake lock held while the popup is showing.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Created in onCreate, disabled on every onResume, and re-enabled and cleared in finish.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;

    /**
     * Resolved from the intent's address in onCreate; it stays null when the address is missing or
     * unknown, which makes onCreate close the popup.
     */
    Tag tag;

    /**
     * Only drops the shared references: unlike stopAlarm, it does not stop the ringtone, cancel
     * the vibrator or dismiss the dialog, and it leaves popupCount and vibrator as they are.
     */
    public static void reset() {
        ringtone = null;
        instance = null;
        alarmActive = false;
        dialog = null;
    }

    /**
     * Clears the connection thread's ringing flags first, then stops the sound, vibration and
     * dialog, and finally clears the alarming state of the shown tag; every step is null-checked,
     * so a second call, or a call with no popup, only resets the flags.
     */
    public static void stopAlarm() {
        TagConnectionThread.alarmRinging = false;

        TagConnectionThread.alarmStartTime = 0L;

        // Reset before the instance check so that isPopupActive reports false even when no popup
        // instance exists.
        popupCount = 0;

        /**
         * Stop the ringtone if it is still playing.
         */
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }

        alarmActive = false;

        if (vibrator != null) {
            vibrator.cancel();
        }

        /**
         * Make sure we dismiss the dialog.
         */
        if (dialog != null) {
            dialog.dismiss();
            // Nulled so that a later stopAlarm call does not dismiss the same dialog again.
            dialog = null;
        }

        if (instance != null) {
            if (instance.tag != null) {
                instance.tag.setAlarming(false);
                instance.tag = null;

            }

            instance = null;
            popupCount = 0;
        }
    }

    /**
     * The shown code only ever sets popupCount to 0 or 1, so this works as an on/off flag rather
     * than a real count.
     */
    public static boolean isPopupActive() {
        return (popupCount > 0);
    }

    @Override
    public void finish() {
        super.finish();

        // Null-checked because finish can run from onCreate before onResume has created the lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        // Only drops the reference; stopping playback is left to stopAlarm.
        ringtone = null;

        //
        // Need to reenable the keyguard after we are all done.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    @Override
    public void onBackPressed() {
        boolean debugEnabled = AlarmPopup.suppressFlag;

        // Stops sound, vibration and the dialog before the activity closes.
        stopAlarm();

        finish();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean debugEnabled = AlarmPopup.suppressFlag;

        // Set before anything else so that isPopupActive is already true while the popup is being
        // built.
        popupCount = 1;

        super.onCreate(savedInstanceState);
        // Published so that stopAlarm can reach this popup's tag.
        instance = this;
        String tagAddress = this.getIntent().getStringExtra(getString(R.string.parmeter_macaddress).toString());
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.alarmpopup,
                (ViewGroup) findViewById(R.id.alarm_popup_layout_root));

        LinearLayout root = (LinearLayout) popupLayout.findViewById(R.id.alarm_popup_layout_root);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(popupLayout);

        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // Only created here; it takes effect when onResume calls disableKeyguard.
        keyguardLock = keyguardManager.newKeyguardLock("AlarmPopup");
        // Stored in the static field so that stopAlarm can dismiss it from outside.
        dialog = builder.create();


        /**
         * Show the popup without a title bar.
         */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (tagAddress != null) {
            tag = CoreService.findTag(tagAddress);
        }

        // Content, listeners, dialog and vibration are set up only when the tag was found. Without
        // a tag address or a known tag, the dialog is never shown and the popup closes at once.
        if (dialog != null && tag != null) {
            ImageView iconImageView = (ImageView) popupLayout.findViewById(R.id.image);

            /**
             * Name label and silence button.
             */
            TextView nameTextView = (TextView) popupLayout.findViewById(R.id.alarm_popup_device_name);
            Button silence = (Button) popupLayout.findViewById(R.id.alarm_popup_silence);

            // Any icon name outside the listed ones leaves the image with no background; a tag
            // without a name gets the default icon and "N/A".
            if (tag != null && tag.getName() != null) {
                nameTextView.setText(tag.getName());

                if ("Default".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_default_disabled);
                } else if ("Keys".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_keys_disabled);
                } else if ("Sunglasses".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_sunglasses_disabled);
                } else if ("Bag".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_backpack_disabled);
                } else if ("Laptop".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_laptop_disabled);
                } else if ("Pet".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_pet_disabled);
                } else if ("Wallet".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_wallet_disabled);
                } else if ("Child".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_kid_disabled);
                } else if ("Car".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_car_disabled);
                } else if ("Bike".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_bike_disabled);
                } else if ("Instrument".equals(tag.getIconName())) {
                    iconImageView.setBackgroundResource(R.drawable.tag_instrument_disabled);
                }
            } else {

                /**
                 * Use the default.
                 */
                iconImageView.setBackgroundResource(R.drawable.tag_default_disabled);
                nameTextView.setText("N/A");
            }

            /**
             * Set the alarm stream for a connected tag.
             */
            if (tag.getWorker() != null) {
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                // Recorded before any volume is changed, so it reflects the state at the moment
                // the alarm fired.
                musicWasActive = audioManager.isMusicActive();

                try {
                    // Stream type 1 raises the volume, uses the system stream and sets the ring
                    // volume to the alarm stream's maximum; type 2 sets the ring volume to 2; any
                    // other value, such as 0, uses the voice call stream with a ring volume of 6.
                    // If ringtone is null, setStreamType throws, the catch logs a warning and the
                    // ring volume is left unchanged.
                    if (tag.getStreamType() == 1) {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                    } else if (tag.getStreamType() == 2) {
                        audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
                        ringtone.setStreamType(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
                    } else {
                        audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
                        ringtone.setStreamType(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
                    }
                } catch (NullPointerException npe) {
                    Log.w(TAG, "Couldn't set the stream type for connected tag", npe);
                }
            } else if (!AppPrefs.isAlarmAll(this)) {
                /**
                 * A disconnected tag only sets the stream when the alarm all
                 * setting is off.
                 */
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                musicWasActive = audioManager.isMusicActive();

                try {
                    if (tag.getStreamType() == 1) {
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                    } else if (tag.getStreamType() == 2) {
                        audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
                        ringtone.setStreamType(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
                    } else {
                        audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
                        ringtone.setStreamType(AudioManager.STREAM_VOICE_CALL);
                        // For a disconnected tag the fallback ring volume is 5, not the 6 used for
                        // a connected tag.
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
                    }
                } catch (NullPointerException npe) {
                    Log.w(TAG, "Couldn't set the stream type for disconnect tag", npe);
                }
            }

            /**
             * Set the close and silence events
             */
            root.setOnClickListener(new AlarmPopupCloseListener(this));
            silence.setOnClickListener(new AlarmPopupFinishListener(this));
            dialog.setOnDismissListener(new AlarmPopupDismissListener(this));

            // With both flags off, the back key and touches outside the dialog do not dismiss it,
            // so only the listeners or stopAlarm can close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            // Vibration starts only after the dialog is on screen.
            new AlarmVibrateThread(this).start();
        } else {
            // No tag was found, so the popup is marked inactive and closes without ever showing
            // the dialog.
            popupCount = 0;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground; the lock is created and acquired only
        // once per activity and is released in finish.
        if (wakeLock == null) {
            boolean debugEnabled = AlarmPopup.suppressFlag;

            //Wake lock flags used to wake the phone and keep the screen on.
            int wakeFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_DIM_WAKE_LOCK;

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(wakeFlags, TAG);
            wakeLock.acquire();

        }

        // Disabled again on each resume; finish re-enables it.
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
    }
}
