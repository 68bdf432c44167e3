/*
 * Shared setup and teardown for the service tests. login signs the fixed USER in through
 * LinquetHost and readies audio for the alarm. start adds a StandInTag, launches the tag list and
 * waits for the link. The query helpers read CoreService's static tag map and the list's views.
 * stop undoes the static state a test leaves behind, and every test class here calls it from its
 * @After hook.
 */
package com.melvobex.linquet.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.activity.AlarmPopup;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.tag.StandInTag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A logged-in user with a stand-in tag, the app started on its tag list, and the way back out. */
final class TagLink {
	static final String USER = "ann@example.com";
	/**
	 * Set by login and read by tests as TagLink.server; it holds the server of the last sign-in.
	 */
	static LinquetServer server;

	/** Logs USER in on a phone with its volume up and a ringtone to play. */
	static Context login() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		server = LinquetHost.signIn(USER);
		// Each of the system, ring and voice call streams starts the test at volume 5.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		for (int stream : new int[] {AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING, AudioManager.STREAM_VOICE_CALL})
			audio.setStreamVolume(stream, 5, 0);
		// Robolectric's ShadowMediaPlayer refuses a data source it has no media info for; this
		// provider gives every source a 3000 ms track with no preparation delay, so any ringtone
		// can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		return app;
	}

	/** Logs USER in, gives them the tag, launches the app and waits until the tag is connected. */
	static LinquetActivity start(StandInTag tag) throws Exception {
		Context app = login();
		// The name ends with the mac's last two characters (from index 15 of a 17-character mac),
		// so a mac ending in 02 gives "Keys 02".
		CoreService.addNewTag(app, tag.mac(), "Keys " + tag.mac().substring(15));
		// The wait's result is not checked; it only gives the tag up to 5 s to reach the server
		// before the launch.
		LinquetHost.waitFor(5000, () -> server.tag(USER, tag.mac()) != null);
		LinquetActivity list = (LinquetActivity) LinquetHost.launch();
		// Unlike the wait above, a link that is not up within 10 s stops the test here.
		if (!LinquetHost.waitFor(10000, () -> connected(tag.mac())))
			throw new AssertionError("tag not connected");
		tag.heard();
		return list;
	}

	/** Gives the phone a network fix, where the app puts a tag that drops. */
	static void placePhone() {
		Location place = new Location("network");
		place.setLatitude(52.5);
		place.setLongitude(13.4);
		place.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation("network", place);
	}

	static boolean connected(String mac) {
		Tag tag = CoreService.findTag(mac);
		// A tag counts as connected only when it is in the map, has a worker, and that worker's
		// running flag is set; a dropped tag whose worker was cleared gives false.
		return tag != null && tag.getWorker() != null && tag.getWorker().running;
	}

	/** The drawable resource the tag list's first row shows as its status. */
	static int status(LinquetActivity list) {
		ListView view = (ListView) list.findViewById(R.id.device_list);
		// getView with a null convertView builds row 0 afresh, so the status shows the tag's
		// current state; only the first row is read.
		View row = view.getAdapter().getView(0, null, view);
		return shadowOf(row.findViewById(R.id.tag_status).getBackground()).getCreatedFromResId();
	}

	/** Opens the alarm popup the app asked for within the given time, or null. */
	static AlarmPopup popup(long millis) throws Exception {
		// A one-element array, so the lambda can keep the intent it finds.
		Intent[] popup = new Intent[1];
		LinquetHost.waitFor(millis, () -> {
			Intent next;
			// Takes started activities one by one and discards any that are not AlarmPopup,
			// stopping at the first popup; the waitFor result is ignored and null comes back on
			// timeout.
			while (popup[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (AlarmPopup.class.getName().equals(next.getComponent().getClassName()))
					popup[0] = next;
			return popup[0] != null;
		});
		return popup[0] == null ? null : Robolectric.buildActivity(AlarmPopup.class, popup[0]).setup().get();
	}

	/** Stops the service, its timers and links, as the next test needs a fresh start. */
	static void stop() {
		AlarmPopup.stopAlarm();
		// onDestroy is called by hand because nothing stops the service between tests; the
		// instance is then cleared so the next test's launch creates a new one.
		if (CoreService.instance != null)
			CoreService.instance.onDestroy();
		CoreService.instance = null;
		// Workers are terminated before clearTags, while tagMap still holds them; after clearing
		// they could no longer be reached.
		for (Tag tag : CoreService.tagMap.values())
			if (tag.getWorker() != null)
				tag.getWorker().terminate();
		CoreService.clearTags();
		CoreService.enableTracking();
	}
}
