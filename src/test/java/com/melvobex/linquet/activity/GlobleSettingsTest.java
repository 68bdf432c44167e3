/*
 * Tests the global settings screen. It checks the summaries for the logged-in user and for the app
 * and Android versions. It checks that clicking alarm_all, vibrate_all and server_updates flips
 * their stored preferences and sends the phone's alarm and vibration flags to the server. It also
 * checks that the help entry starts a view intent for the help URL.
 */
package com.melvobex.linquet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobleSettingsTest {
	@Test
	public void settingsAreStoredAndSentHelpOpensUserAndVersionsShow() throws Exception {
		LinquetServer server = LinquetUser.login();
		// With no tag listed the alarm and vibrate settings are disabled.
		LinquetUser.storedTag("Linquet");
		Activity main = LinquetHost.launch();
		main.findViewById(R.id.settings).performClick();
		// The settings button starts the global settings screen, which follow builds.
		GlobleSettingsActivity settings = (GlobleSettingsActivity) LinquetHost.follow(main);

		assertEquals("Currently logged in as " + LinquetUser.EMAIL, settings.findPreference("log_out").getSummary());
		assertEquals("App Version  " + NetworkUtils.getVersionName(settings), settings.findPreference("appver").getTitle());
		assertEquals("Android Version " + Build.VERSION.RELEASE, settings.findPreference("apiver").getTitle());

		TagSettingsScreen.click(settings, "alarm_all");
		TagSettingsScreen.click(settings, "vibrate_all");
		TagSettingsScreen.click(settings, "server_updates");
		assertTrue(LinquetUser.prefs().getBoolean("alarm_all", false));
		assertTrue(LinquetUser.prefs().getBoolean("vibrate_all", false));
		// server_updates is read with a default of true, so false here proves the click stored it
		// rather than leaving the key unset.
		assertEquals(false, LinquetUser.prefs().getBoolean("server_updates", true));
		// The upload arrives asynchronously, so the test polls until the phone record exists with
		// vibration set, then checks the alarm flag in the same record.
		assertTrue(LinquetHost.waitFor(5000, () -> server.phone(LinquetUser.EMAIL, "BlankPhoneMac") != null
				&& "true".equals(server.phone(LinquetUser.EMAIL, "BlankPhoneMac").get("phoneVibration"))));
		assertEquals("true", server.phone(LinquetUser.EMAIL, "BlankPhoneMac").get("phoneAlarm"));

		TagSettingsScreen.click(settings, "helpinfo");
		// The help entry starts an ACTION_VIEW intent for the help_url string rather than an
		// activity of the app.
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(settings.getString(R.string.help_url), help.getDataString());
	}
}
