/*
 * Builds the global settings screen from an XML preference resource. It loads the checkbox states,
 * the VLP counter and the login name from a named SharedPreferences file, then attaches a change
 * or click listener to each editable entry. A static handler, replaced on each onCreate, lets
 * refresh() post a message to the current screen from elsewhere. The alarm-all, vibrate-all and
 * night-mode entries are disabled while CoreService.alarmFlag is set, and the night-mode entry is
 * then taken off the screen.
 */
package com.melvobex.linquet.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.melvobex.linquet.R;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.util.AppPrefs;
import com.melvobex.linquet.util.NetworkUtils;

public class GlobleSettingsActivity extends PreferenceActivity {
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	private CheckBoxPreference nightModePref;
	
	/**
	 * Assigned at the end of onCreate, so refresh() does nothing until a settings screen has been
	 * created at least once.
	 */
	public static Handler handler;
	CheckBoxPreference alarmAllPref;
	CheckBoxPreference vibrateAllPref;
	
        public static void refresh(){
    		if(handler != null){
    			// Message code 0 is handled by SettingsSyncHandler.
    			Message msg = handler.obtainMessage(0);
    			handler.sendMessage(msg);
    		}
        }

	/**
	 * Re-enables the alarm all and vibrate all settings when night mode is off.
	 */
	static void applyNightMode(GlobleSettingsActivity activity, boolean nightMode) {
		// Turning night mode off re-enables both checkboxes and restores their summaries; turning
		// it on leaves their state unchanged.
		if (!nightMode) {
			activity.alarmAllPref.setEnabled(true);
			activity.alarmAllPref.setSummary(activity.getString(R.string.message_1402).toString());
			activity.vibrateAllPref.setEnabled(true);
			activity.vibrateAllPref.setSummary(activity.getString(R.string.message_1403).toString());
		} else {
			CoreService.isLegacyDevice();
		}
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.globlesettings);

		// A named preferences file, chosen by a string resource, rather than the activity's
		// default preferences; every stored value on this screen comes from this file.
		prefs = getSharedPreferences(getString(R.string.parmeter_LinquetPreferences), MODE_PRIVATE);
		prefsEditor = prefs.edit();

		//getting built-in preference
		Preference logOutPref = findPreference("log_out");
		Preference vlpPref = findPreference("vlp");
		//let end user know which username is used to login to the server
		String userName = prefs.getString(getString(R.string.parmeter_username).toString(), "UNKNOWN");
		// Server updates default to on, and the alarm-all, vibrate-all and night-mode entries
		// default to off when nothing has been stored yet.
		boolean saveToServer = prefs.getBoolean("server_updates", true);
		final boolean alarmAll = prefs.getBoolean("alarm_all", false);
		final boolean vibrateAll = prefs.getBoolean("vibrate_all", false);
		final boolean nightMode = prefs.getBoolean("profile_nightMode", false);

		CheckBoxPreference saveToServerPref = (CheckBoxPreference)findPreference("server_updates");
		saveToServerPref.setChecked(saveToServer);
		alarmAllPref = (CheckBoxPreference)findPreference("alarm_all");
		alarmAllPref.setChecked(alarmAll);
		vibrateAllPref = (CheckBoxPreference)findPreference("vibrate_all");
		vibrateAllPref.setChecked(vibrateAll);
		nightModePref = (CheckBoxPreference) findPreference("profile_nightMode");
		nightModePref.setChecked(nightMode);

		/**
		 * Set the app version initially.
		 */
		Preference appVersionPref = findPreference("appver");
		appVersionPref.setTitle("App Version  " + NetworkUtils.getVersionName(this));

		Preference apiVersionPref = findPreference("apiver");
		apiVersionPref.setTitle("Android Version " + Build.VERSION.RELEASE);

        Preference helpPref = findPreference("helpinfo");

		int vlpAlarm = 0;
		// The counter is the sum of reconnect and alarm events: 3 reconnects and 2 alarms show
		// "VLP = 5".
		vlpAlarm = AppPrefs.getVlpReconnect(this) + AppPrefs.getVlpAlarm(this);

        // With a stored first date, the title reads "VLP = 5 times" and the summary gives the
        // starting date; without one, only "VLP = 5" is shown.
        if (AppPrefs.getFirstDateText(this) != null){
            vlpPref.setTitle("VLP = " + String.valueOf(vlpAlarm) + " times");
            vlpPref.setSummary("(Valuable Loss Prevention) since " + AppPrefs.getFirstDateText(this));
        }
        else{
            vlpPref.setTitle("VLP = " + String.valueOf(vlpAlarm));
        }
        alarmAllPref.setOnPreferenceChangeListener(new AlarmAllChangeListener(this));

        vibrateAllPref.setOnPreferenceChangeListener(new VibrateAllChangeListener(this));

        nightModePref.setOnPreferenceChangeListener(new NightModeChangeListener(this));



        // The summary shows "UNKNOWN" when no username is stored, and the entry itself cannot be
        // tapped.
        logOutPref.setSummary("Currently logged in as " + userName);
		logOutPref.setEnabled(false);
		saveToServerPref.setOnPreferenceChangeListener(new SaveToServerChangeListener(this));

        helpPref.setOnPreferenceClickListener(new HelpInfoClickListener(this));

		//for night mode
		if(nightModePref.isChecked()){
			CoreService.isLegacyDevice();
		}
		
		// While an alarm is flagged, these settings are locked so they cannot be changed.
		if(CoreService.alarmFlag == true){
			alarmAllPref.setEnabled(false);
			vibrateAllPref.setEnabled(false);
			nightModePref.setEnabled(false);
		}
		
		/**
		 * Remove the night mode pref.
		 */
		PreferenceGroup generalCat = (PreferenceGroup) findPreference("category_general");
		// Removed only after its listener and enabled state are set; the field still holds the
		// preference, so code that uses nightModePref keeps working.
		generalCat.removePreference(nightModePref);
		
		//initialize the handler
		handler = new SettingsSyncHandler(this);
	}

}
