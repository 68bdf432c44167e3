package com.melvobex.linquet.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.service.LocationDataStore;
import com.melvobex.linquet.tag.StandInTag;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tag settings screen as the tests open it: a logged-in user with one stored stand-in tag. */
abstract class TagSettingsScreen {
	/**
	 * Both values come from LinquetUser, so the server record looked up here is the one its login
	 * and stored tag create.
	 */
	static final String EMAIL = LinquetUser.EMAIL, MAC = LinquetUser.MAC;
	/**
	 * Set by openSettings; they are null until it has run.
	 */
	LinquetServer server;
	StandInTag standIn;
	Activity main;

	/** A logged-in user with one stored tag, out of range; its settings opened from the list. */
	TagSettingsActivity openSettings() throws Exception {
		server = LinquetUser.login();
		standIn = LinquetUser.storedTag("Linquet");
		// Waits until the server has the user's record of the tag, so the tests that check what is
		// sent start from a record that exists.
		assertTrue(LinquetHost.waitFor(5000, () -> server.tag(EMAIL, MAC) != null));
		main = LinquetHost.launch();
		return reopen();
	}

	/** Opens the tag's settings again from its row. */
	TagSettingsActivity reopen() throws Exception {
		((ListView) main.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
		// Row 0 is the one stored tag; the screen that its click starts is taken as the settings
		// screen.
		return (TagSettingsActivity) LinquetHost.follow(main);
	}

	/** Taps the preference's row on the settings screen. */
	static void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Compared by identity with the Preference object, so a key with no row on screen
			// leads to no click at all.
			if (rows.getItem(i) == screen.findPreference(key))
				list.performItemClick(null, i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference's row, then the item of the list dialog it opens. */
	static void pick(PreferenceActivity screen, String key, int item) {
		click(screen, key);
		// Uses the most recent dialog, which is the list dialog that click has just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Tag stored() {
		// The first stored tag, which is the only one these tests store.
		return (Tag) LocationDataStore.getAllTags(RuntimeEnvironment.getApplication()).get(0);
	}
}
