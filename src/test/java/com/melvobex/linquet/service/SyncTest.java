/*
 * Tests how the app's service stores phone and tag location fixes, sends them and tag changes to a
 * LinquetServer, and acts on the server's replies, all under a German locale. The helpers feed
 * fixes through Robolectric's ShadowLocationManager and idle the main looper so the app's listener
 * runs. sent() and dropPoint() then read back what the server holds and which hot points the app
 * kept. Each test signs a new e-mail in, so sent() only sees that test's fixes. The @After hook
 * resets CoreService's static flags and a private field of LocationChangeListener that a new
 * process would start without.
 */
package com.melvobex.linquet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.activity.DeviceListActivity;
import com.melvobex.linquet.activity.GlobleSettingsActivity;
import com.melvobex.linquet.activity.TagSettingsActivity;
import com.melvobex.linquet.model.GpsLocation;
import com.melvobex.linquet.model.HotPoint;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.tag.StandInTag;
import com.melvobex.linquet.util.AppPrefs;
import com.melvobex.linquet.util.LinquetApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** On a phone set to German, whose numbers have a decimal comma. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class SyncTest {
	/**
	 * Set by each test's sign-in and read by sent(); a helper used before the sign-in would read
	 * the previous test's server, or null in the first test.
	 */
	static LinquetServer server;

	/**
	 * Longitude is always 2, so the latitude alone tells fixes apart: sent() matches them on the
	 * latitude string the app posted.
	 */
	static Location place(long time, double latitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setTime(time);
		location.setLatitude(latitude);
		location.setLongitude(2);
		return location;
	}

	static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The phone's location service reports a new fix to the app's listener. */
	static void fix(long time, double latitude) {
		locations().simulateLocation(place(time, latitude));
		// Idling the main looper runs whatever the location update posted there, so the app has
		// handled this fix before the next one is given.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latitudes of the fixes the server holds: the phone's (mac null) or a tag's. */
	static List<String> sent(String email, String mac) {
		List<String> latitudes = new ArrayList<>();
		// A null mac keeps only fixes without updateTagMacs, that is the phone's own; a mac the
		// server never got fixes for gives an empty list rather than an error.
		for (Map<String, String> fix : server.locations(email))
			if (mac == null ? fix.get("updateTagMacs") == null : mac.equals(fix.get("updateTagMacs")))
				latitudes.add(fix.get("latitude"));
		return latitudes;
	}

	/** The hot point "PointD" the app keeps where a tag dropped, or null. */
	static HotPoint dropPoint(Context app, String mac) {
		// getAllHotPoints yields untyped objects, hence the casts; the first PointD whose address
		// equals the mac is returned.
		for (Object point : LocationDataStore.getAllHotPoints(app))
			if ("PointD".equals(((HotPoint) point).getPointName()) && mac.equals(((HotPoint) point).getPointAddress()))
				return (HotPoint) point;
		return null;
	}

	/** Changes a setting through the listener the screen registered for it. */
	static void change(PreferenceActivity screen, String key, Object value) {
		Preference preference = screen.findPreference(key);
		// Calls the screen's listener directly, bypassing the Preference's own click and persist
		// path, so only what that listener does takes effect; a key with no preference or no
		// listener throws NullPointerException.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	/** Stops the service, its timers and links, and clears what a new process would not hold. */
	@After
	public void stop() {
		TagLink.stop();
		// The tests below set these statics (legacyMode and proximityIntent in the hot point test,
		// skipNextLocate in the sync test), and a kept last location and time would make a later
		// test's first fix be judged against this test's last one.
		CoreService.lastLocation = null;
		CoreService.lastUpdateTime = 0;
		CoreService.legacyMode = false;
		CoreService.proximityIntent = null;
		CoreService.skipNextLocate = false;
		try {
			// lastDistanceCheck is private and static, so it is reset by reflection with a null
			// target; if the field is renamed the teardown fails with IllegalStateException
			// instead of leaving the old value.
			Field lastCheck = LocationChangeListener.class.getDeclaredField("lastDistanceCheck");
			lastCheck.setAccessible(true);
			lastCheck.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void phoneFixIsStoredAndSentWhenOver20sNewerAndLocationTaskSendsPlace() throws Exception {
		String email = "phone@example.com";
		server = LinquetHost.signIn(email);
		Context app = RuntimeEnvironment.getApplication();
		// The phone has a Bluetooth address, which the app reads when it starts.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:AA:BB:CC:DD:EE");
		// Robolectric has already run onCreate before the test body, so it is run again to make
		// the application read the Bluetooth address just set.
		RuntimeEnvironment.getApplication().onCreate();

		// Where the phone is when the app starts: the location task's first run stores and sends it.
		long t = System.currentTimeMillis();
		// A fix a minute old; the location task's first run stores it and sends it as the starting
		// place.
		locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(t - 60000, 1));
		LinquetHost.launch();
		// The expected strings have a dot and six decimals, so these checks also fail if the app
		// writes latitudes in the German locale's comma form.
		assertTrue(LinquetHost.waitFor(5000, () -> sent(email, null).contains("1.000000")));

		// Trace of the 20 s rule: the fix at t is 60 s after the starting one and is sent; t +
		// 10000 is only 10 s after t and is dropped; t + 25000 is 25 s after t and is sent.
		fix(t, 2);
		fix(t + 10000, 3);
		fix(t + 25000, 4);
		assertTrue(LinquetHost.waitFor(5000, () -> sent(email, null).contains("4.000000")));
		assertTrue(sent(email, null).contains("2.000000"));
		assertFalse(sent(email, null).contains("3.000000"));
		// Device id 0 reads the phone's own stored fixes; the newest must be 4, the last sent, and
		// not the dropped 3.
		assertEquals("4.000000", LocationDataStore.getLatestLocation(app, 0).getGpsLatitude());
	}

	@Test
	public void tagPlaceIsSentOnLinkAndDropAndDropPointAlertsUntilTagIsBack() throws Exception {
		String email = "place@example.com", mac = "00:11:22:33:77:02";
		server = LinquetHost.signIn(email);
		Context app = RuntimeEnvironment.getApplication();
		// Network location mode: starting marks no location activity, so entering a hot point acts at once.
		app.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE).edit().putString("location_mode", "2").commit();
		StandInTag tag = StandInTag.install(mac);
		long t = System.currentTimeMillis();
		locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(t, 5));
		CoreService.addNewTag(app, mac, "Keys");
		// Waits until the server holds the tag, because the server answers a Location naming an
		// unknown tag with status 2 and stores nothing.
		assertTrue(LinquetHost.waitFor(5000, () -> server.tag(email, mac) != null));
		LinquetHost.launch();
		assertTrue(LinquetHost.waitFor(10000, () -> TagLink.connected(mac)));
		assertTrue(LinquetHost.waitFor(5000, () -> sent(email, mac).contains("5.000000")));

		// The tag drops: its place becomes hot point PointD, and the next fix is stored for the tag.
		tag.goOutOfRange();
		assertTrue(LinquetHost.waitFor(5000, () -> dropPoint(app, mac) != null));
		fix(t + 30000, 6);
		assertTrue(LinquetHost.waitFor(5000, () -> sent(email, mac).contains("6.000000")));
		Tag lost = CoreService.findTag(mac);
		assertEquals("6.000000", LocationDataStore.getLatestLocation(app, lost.getId()).getGpsLatitude());
		// The nearest hot point gets a proximity alert; entering it resets the tag's retries.
		assertTrue(LinquetHost.waitFor(5000, () -> CoreService.proximityIntent != null));
		assertEquals(mac, CoreService.lastSavedPoint.getPointAddress());
		// Retries must have started counting before the proximity intent fires; otherwise the
		// reset to 0 below would prove nothing.
		assertTrue(LinquetHost.waitFor(5000, () -> lost.getRetryTimes() > 0));
		// Sends the PendingIntent the service registered, with KEY_PROXIMITY_ENTERING true as
		// LocationManager adds on entering the area, then idles the main looper so the receiver
		// has run before the checks.
		CoreService.proximityIntent.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lost.getRetryTimes());
		assertTrue(CoreService.legacyMode);

		// The tag is back: the app reconnects it, and its hot point is deleted.
		tag.comeBack();
		assertTrue(LinquetHost.waitFor(10000, () -> TagLink.connected(mac)));
		assertNull(dropPoint(app, mac));
	}

	@Test
	public void scanAndLocationPassesSendWhatServerHasNotConfirmedAndRepliesSetFlagsAndToken() throws Exception {
		String email = "sync@example.com", mac = "00:11:22:33:77:03", near = "00:11:22:33:77:05";
		server = LinquetHost.signIn(email);
		Context app = RuntimeEnvironment.getApplication();
		// The phone's Bluetooth address is known, so the server's replies for the phone reach the service.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:AA:BB:CC:DD:EE");
		RuntimeEnvironment.getApplication().onCreate();
		SharedPreferences prefs = app.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
		// The token issued at sign-in, kept to show at the end that it was replaced.
		String token = prefs.getString("accessToken", null);
		locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(System.currentTimeMillis(), 7));
		// This tag is out of range from the start, so only near links; mac is still provisioned,
		// renamed and reported through the server.
		StandInTag.install(mac).goOutOfRange();
		StandInTag.install(near);
		// The server cannot be reached while the user adds two tags, renames one and turns its alarm off.
		LinquetServer down = LinquetServer.start();
		down.stop();
		prefs.edit().putString("server_url", down.url()).commit();
		LinquetActivity list = (LinquetActivity) LinquetHost.launch();
		// Each added tag goes through the tag list's onActivityResult with request code 2,
		// carrying the address and name extras that DeviceListActivity defines.
		for (String added : new String[] {mac, near})
			list.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, added)
					.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "Linquet"));
		assertTrue(LinquetHost.waitFor(10000, () -> TagLink.connected(near)));
		Tag linked = CoreService.findTag(near);
		TagConnectionThread link = linked.getWorker();
		PreferenceActivity settings = Robolectric.buildActivity(TagSettingsActivity.class,
				new Intent().putExtra("tag_mac", mac)).setup().get();
		// A non-ASCII name: the server reads the form as UTF-8 only when its Content-Type says so,
		// so the name comes back equal only if the app's body and its declared charset agree.
		change(settings, "tag_name", "Ключи");
		change(settings, "tag_alarm", false);
		Tag tag = CoreService.findTag(mac);
		// The whole second must pass with neither flag set while the server is unreachable.
		assertFalse(LinquetHost.waitFor(1000, () -> tag.isAddedToServer() || tag.isDetailsSent()));

		// The server is back: each scan pass sends each tag's first change it has not confirmed,
		// and the phone's settings until the server accepts them.
		LinquetHost.server();
		// Passes are run by hand so each one's effect can be checked before the next: the first
		// provisions both tags and sets skipNextLocate, the second sends the renamed tag's
		// details, the third its settings.
		ScanTimerTask pass = new ScanTimerTask(CoreService.instance);
		pass.run();
		assertTrue(LinquetHost.waitFor(5000, () -> tag.isAddedToServer() && linked.isAddedToServer() && CoreService.skipNextLocate));
		assertEquals("Ключи", server.tag(email, mac).get("name"));
		pass.run();
		assertTrue(LinquetHost.waitFor(5000, tag::isDetailsSent));
		assertEquals("Ключи", server.tag(email, mac).get("name"));
		pass.run();
		assertTrue(LinquetHost.waitFor(5000, () -> !tag.isSettingsPending()));
		assertEquals("1", server.tag(email, mac).get("alarm"));
		// Exactly two Provision requests (one per tag) and one UpdatePhoneSettings show that
		// changes the server confirmed are not sent again on later passes.
		assertEquals(2, server.requests("Provision"));
		assertEquals(1, server.requests("UpdatePhoneSettings"));
		// assertSame checks that the passes left the connected tag's object and its worker thread
		// as they were, and the link still running.
		assertSame(linked, CoreService.findTag(near));
		assertSame(link, linked.getWorker());
		assertTrue(TagLink.connected(near));
		// The location task sends the tag's status.
		new LocationUpdateTask(CoreService.instance).run();
		assertTrue(LinquetHost.waitFor(5000, tag::isStatusSent));
		assertEquals("0", server.tag(email, mac).get("dir"));
		assertEquals("false", server.phone(email, LinquetApplication.getPhoneMac()).get("phoneAlarm"));

		// A global setting changes: the phone's settings are sent again, which renews the token.
		change(Robolectric.buildActivity(GlobleSettingsActivity.class).setup().get(), "alarm_all", true);
		assertTrue(LinquetHost.waitFor(5000, () -> "true".equals(server.phone(email, LinquetApplication.getPhoneMac()).get("phoneAlarm"))));
		assertEquals(2, server.requests("UpdatePhoneSettings"));
		// getString defaults to the old token, so a missing key counts as unchanged rather than
		// renewed.
		assertTrue(LinquetHost.waitFor(5000, () -> !token.equals(prefs.getString("accessToken", token))));
	}

	@Test
	public void latestUnpostedPlaceIsTheNewestOne() {
		Context app = RuntimeEnvironment.getApplication();
		long t = System.currentTimeMillis();
		// The older fix is saved first, so a query that returned the first row or the lowest id
		// would give t - 1000 and fail.
		for (long time : new long[] {t - 1000, t}) {
			GpsLocation fix = new GpsLocation();
			fix.setDeviceId(9);
			fix.setGpsLongitude("2.000000");
			fix.setGpsLatitude("1.000000");
			fix.setGpsAltitude("0.000000");
			fix.setGpsAccuracy("10.0");
			fix.setGpsBearing("0.0");
			fix.setGpsSpeed("0.0");
			fix.setGpsProvider("network");
			fix.setFixTime(String.valueOf(time));
			fix.setTimezone("CET");
			fix.setDevicemacaddress("00:11:22:33:77:09");
			LocationDataStore.saveGpsLocation(app, fix);
		}
		assertEquals(String.valueOf(t), LocationDataStore.getLatestUnpostedLocation(app, 9).getFixTime());
	}

	@Test
	public void refusedSubscriptionCheckAfterConnectMarksNoTagAndTagKeepsWorking() throws Exception {
		String email = "licence@example.com", mac = "00:11:22:33:77:04";
		server = LinquetHost.signIn(email);
		Context app = RuntimeEnvironment.getApplication();
		StandInTag tag = StandInTag.install(mac);
		CoreService.addNewTag(app, mac, "Keys");
		// Counted before launch, so the wait below only passes on a request made after this test's
		// connect.
		int asked = server.requests("GetActiveSubscriptions");
		LinquetHost.launch();
		assertTrue(LinquetHost.waitFor(10000, () -> TagLink.connected(mac)));
		// After the connect the app asks for the user's subscriptions; the replacement refuses.
		assertTrue(LinquetHost.waitFor(5000, () -> server.requests("GetActiveSubscriptions") > asked));
		// No tag is marked past the licence: its button still rings the phone.
		assertTrue(tag.press());
		assertTrue(LinquetHost.waitFor(5000, () -> AppPrefs.getVlpAlarm(app) == 1));
		assertFalse(CoreService.findTag(mac).isBusy());
	}
}
