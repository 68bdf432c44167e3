/*
 * Robolectric tests of the map screen, reached the way a user reaches it: from the main screen's
 * map button, from a tag row's locate button, by tapping markers, and through the directions
 * options screen. Before each test, signedIn clears the service's static state and stores a
 * signed-in user. Each test then builds its scene with mainWithTags and openMap, which give the
 * two tags their places while the phone reports a fix at A and only afterwards move the phone's
 * last known place. Markers are read straight from the map view's LinquetOverlay items and are
 * tapped by projecting their points to pixels, so every check goes through the overlays the screen
 * actually draws.
 */
package com.melvobex.linquet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.model.GpsLocation;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.server.DirectionsServer;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LocationDataStore;
import com.melvobex.linquet.service.TagConnectionThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The map of tags and phone, its marker bubbles and directions, each from where a user starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
	/**
	 * Bluetooth addresses of the two tags; a tag's marker carries this address as its snippet, and
	 * findTag looks the tag up by it.
	 */
	static final String KEYS = "00:11:22:33:44:01";
	static final String WALLET = "00:11:22:33:44:02";
	// The tags are left at A; the phone has moved on to B (about 180 m away) by the time the map opens.
	static final double[] A = {48.137, 11.575};
	/**
	 * B is where the phone's last known place is put; C is where a later fix moves it during the
	 * marker-moving test.
	 */
	static final double[] B = {48.138, 11.577};
	static final double[] C = {48.139, 11.578};
	/**
	 * Time the test began, read once per test; the fix at A carries this time, and the later fixes
	 * are stamped at offsets from it (10 s, 20 s, 23 s).
	 */
	static long start;

	/**
	 * Runs before every test, so each one finds no service instance, no cached location and an
	 * empty tag map.
	 */
	@Before
	public void signedIn() throws Exception {
		// The sandbox keeps the app's static fields from test to test: start each one afresh (a new
		// tag map, as the last test's threads may still walk the old one).
		CoreService.instance = null;
		// Cleared together with the instance so that a phone place left by an earlier test can't
		// stand in for a fix this test hasn't made yet.
		CoreService.lastLocation = null;
		// tagMap is private and static, so reflection is the only way to give it a new map;
		// passing null to set is what addresses a static field.
		Field tags = CoreService.class.getDeclaredField("tagMap");
		tags.setAccessible(true);
		tags.set(null, new HashMap<String, Tag>());
		// Bluetooth is off, so no tag connects on its own: each stays disconnected.
		BluetoothAdapter.getDefaultAdapter().disable();
		start = System.currentTimeMillis();
		// The stored user name and access token are what the app reads as being signed in; commit
		// writes them before anything is launched.
		RuntimeEnvironment.getApplication().getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE)
				.edit().putString("username", "ann@example.com").putString("accessToken", "token-of-ann").commit();
		LinquetHost.server();
	}

	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Every wait in this class shares an 8 s limit.
		return LinquetHost.waitFor(8000L, condition);
	}

	static Location location(double[] place, long time) {
		// A network fix with 20 m accuracy at the given time; the time decides which of two fixes
		// counts as newer.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(place[0]);
		l.setLongitude(place[1]);
		l.setAccuracy(20);
		l.setTime(time);
		return l;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone reports a fix to whoever listens. */
	static void fix(double[] place, long time) {
		shadowOf(locationManager()).simulateLocation(location(place, time));
		// Runs the main looper's queued work, so location listeners have handled the fix before
		// the caller looks at the markers or the stored places.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GpsLocation place(String mac) {
		// The newest place stored for the tag, looked up by address; it stays null until adding
		// the tag has stored one.
		return LocationDataStore.getLatestLocation(RuntimeEnvironment.getApplication(), CoreService.findTag(mac).getId());
	}

	/**
	 * The main screen listing two tags added while the phone was at A (adding a tag stores its
	 * place); the phone is now at the given place.
	 */
	static Activity mainWithTags(double[] phone) throws Exception {
		Activity first = LinquetHost.launch();
		// The fix at A has to come before the tags are added, because adding a tag stores the
		// phone's current place as the tag's place.
		fix(A, start);
		CoreService.addNewTag(first, KEYS, "Keys");
		CoreService.addNewTag(first, WALLET, "Wallet");
		// Storing the place happens asynchronously, so the test waits until both tags have one
		// before it moves the phone.
		assertTrue(waitFor(() -> place(KEYS) != null && place(WALLET) != null));
		// Set only after the tags have their places, so they stay at A while the phone's last
		// known place becomes the given one, 10 s later than the fix at A.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(phone, start + 10000));
		return LinquetHost.launch();
	}

	static LinquetsDisplayActivity openMap(double[] phone) throws Exception {
		Activity main = mainWithTags(phone);
		// The main screen's map button; the cast shows that the activity it starts is the map.
		main.findViewById(R.id.map).performClick();
		return (LinquetsDisplayActivity) LinquetHost.follow(main);
	}

	/** The markers on the map, phone last; both tags stand at A, the second on top (it takes a tap there). */
	static List<OverlayItem> markers(LinquetsDisplayActivity map) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		// Items are gathered in overlay order and then in item order, which is what puts the phone
		// last in the list.
		for (Overlay overlay : map.mapView.getOverlays())
			if (overlay instanceof LinquetOverlay)
				for (Object item : ((LinquetOverlay) overlay).items)
					items.add((OverlayItem) item);
		return items;
	}

	static Point pixel(LinquetsDisplayActivity map, GeoPoint point) {
		// Projects a map point to screen pixels in the map view's current projection.
		return map.mapView.getProjection().toPixels(point, new Point());
	}

	static void assertAt(double[] place, GeoPoint point) {
		// Points are kept as whole millionths of a degree, so dividing by 1e6 gives degrees again,
		// e.g. 48137000 / 1e6 = 48.137; the 1e-6 tolerance allows one unit of rounding.
		assertEquals(place[0], point.getLatitudeE6() / 1e6, 1e-6);
		assertEquals(place[1], point.getLongitudeE6() / 1e6, 1e-6);
	}

	/** Taps the map in the middle of the marker of the item (markers stand on their point). */
	static void tap(LinquetsDisplayActivity map, OverlayItem item) {
		Point p = pixel(map, item.getPoint());
		long now = SystemClock.uptimeMillis();
		// Down and up at the same time and place make a single tap; 10 px above the point lands on
		// the marker's body, which is drawn above its anchor point.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		// The map view's tap handling and the bubble update can wait in the main looper, so it is
		// drained before the bubble is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void mapButtonShowsEachTagAtItsPlaceAndThePhone() throws Exception {
		LinquetsDisplayActivity map = openMap(B);

		// The map button opens the map in mode 0 (all tags), while a row's locate button opens it
		// in mode 1.
		assertEquals(0, map.getIntent().getIntExtra("DisplayMode", -1));
		List<OverlayItem> markers = markers(map);
		// Two tags plus the phone; the phone's item is at index 2.
		assertEquals(3, markers.size());
		OverlayItem phone = markers.get(2);
		assertEquals(LinquetsDisplayActivity.deviceLabel, phone.getTitle());
		assertAt(B, phone.getPoint());
		for (OverlayItem tag : markers.subList(0, 2)) {
			assertAt(A, tag.getPoint());
			// The snippet holds the tag's address, so it is used to look the tag up, and the title
			// has to be that tag's name.
			assertEquals(tag.getTitle(), CoreService.findTag(tag.getSnippet()).getName());
		}
	}

	@Test
	public void mapButtonWithoutPhoneFixShowsMessageThenSkipsTagWithoutPlace() throws Exception {
		// A tag kept from an earlier session that was never given a place.
		Tag tag = new Tag();
		tag.setMac(KEYS);
		tag.setName("Keys");
		LocationDataStore.insertTag(RuntimeEnvironment.getApplication(), tag);
		Activity main = LinquetHost.launch();
		// The phone has no fix and no last known place at this point, which is the case the toast
		// answers instead of opening the map.
		main.findViewById(R.id.map).performClick();

		assertEquals(main.getString(R.string.message_1509), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Once the phone has a fix the map opens, with no marker for the tag.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(B, start));
		main.findViewById(R.id.map).performClick();
		LinquetsDisplayActivity map = (LinquetsDisplayActivity) LinquetHost.follow(main);
		// The tag has no stored place, so the map gets no marker for it and shows the phone alone.
		assertEquals(1, markers(map).size());
		assertEquals(LinquetsDisplayActivity.deviceLabel, markers(map).get(0).getTitle());
	}

	@Test
	public void rowButtonOfDisconnectedTagShowsThatTagOnly() throws Exception {
		Activity main = mainWithTags(B);
		ListView list = (ListView) main.findViewById(R.id.device_list);
		// The adapter's first item is the Tag shown in row 0, so the marker can be matched against
		// that row's own tag.
		Tag tag = (Tag) list.getAdapter().getItem(0);
		list.getChildAt(0).findViewById(R.id.tag_locate).performClick();

		LinquetsDisplayActivity map = (LinquetsDisplayActivity) LinquetHost.follow(main);
		assertEquals(1, map.getIntent().getIntExtra("DisplayMode", -1));
		List<OverlayItem> markers = markers(map);
		// Only the chosen tag and the phone are drawn, not the other tag.
		assertEquals(2, markers.size());
		assertEquals(tag.getMac(), markers.get(0).getSnippet());
		assertAt(A, markers.get(0).getPoint());
		assertEquals(LinquetsDisplayActivity.deviceLabel, markers.get(1).getTitle());
	}

	@Test
	public void markerBubbleShowsTagAndItsButtonAnswersOrOpensMaps() throws Exception {
		LinquetsDisplayActivity map = openMap(B);
		View bubble = map.popupView;
		View button = bubble.findViewById(R.id.map_bubblebtn);

		// Index 2 is the phone, whose bubble button answers with a toast and starts nothing.
		tap(map, markers(map).get(2));
		assertEquals(LinquetsDisplayActivity.deviceLabel, text(bubble, R.id.map_bubbleTitle));
		button.performClick();
		assertEquals("Your phone is close to you.", ShadowToast.getTextOfLatestToast());

		// A connected tag (one with a worker) is near too.
		OverlayItem item = markers(map).get(1);
		Tag tag = CoreService.findTag(item.getSnippet());
		// Giving the tag a worker built on an RFCOMM socket to its device is enough for the bubble
		// button to treat it as connected.
		tag.setWorker(new TagConnectionThread(map, tag, BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(tag.getMac()).createRfcommSocketToServiceRecord(UUID.randomUUID())));
		tap(map, item);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(tag.getName(), text(bubble, R.id.map_bubbleTitle));
		assertEquals(tag.getMac(), text(bubble, R.id.map_bubbleText));
		assertEquals(tag.getMac(), text(bubble, R.id.map_tagaddress));
		button.performClick();
		assertEquals("This Linquet is close to you.", ShadowToast.getTextOfLatestToast());

		// Otherwise a maps app is asked for the tag's point, and the map closes.
		tag.setWorker(null);
		button.performClick();
		Intent maps = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The query holds the tag's stored place and its name in brackets, e.g.
		// geo:0,0?q=48.137,11.575(Keys) when the tag is Keys.
		assertEquals("geo:0,0?q=" + A[0] + "," + A[1] + "(" + tag.getName() + ")", maps.getDataString());
		assertTrue(map.isFinishing());
	}

	static DirectionsServer directionsServer() throws Exception {
		// Writes the local server's URL to directions_url so that the app's directions requests go
		// to this server.
		DirectionsServer server = DirectionsServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE)
				.edit().putString("directions_url", server.url()).commit();
		return server;
	}

	/**
	 * Opens the map and shows the top tag's bubble, then the phone's (which offers no directions),
	 * then the tag's again, and asks for directions to it, going the way the view picks.
	 */
	static LinquetsDisplayActivity directions(double[] phone, int way) throws Exception {
		LinquetsDisplayActivity map = openMap(phone);
		// Index 1 is the tag drawn on top at A, the only one of the two that a tap reaches.
		OverlayItem item = markers(map).get(1);
		tap(map, item);
		tap(map, markers(map).get(2));
		assertEquals(LinquetsDisplayActivity.deviceLabel, text(map.popupView, R.id.map_bubbleTitle));
		// Menu item 0 asks for directions; with the phone's bubble shown it has to start nothing,
		// which the next line checks.
		shadowOf(map).clickMenuItem(0);
		assertNull(shadowOf(map).getNextStartedActivity());
		tap(map, item);
		shadowOf(map).clickMenuItem(0);
		// Only peeked, not taken, so that follow can still open the options screen; the request
		// intent is kept so the result can be delivered to it later.
		Intent request = shadowOf(map).peekNextStartedActivityForResult().intent;
		DirectionOptionsActivity options = (DirectionOptionsActivity) LinquetHost.follow(map);
		View sheet = options.getWindow().getDecorView();
		assertEquals(item.getTitle(), text(sheet, R.id.tvTagName));
		// The stop time shown is the time of the fix at A, which is when both tags got their
		// place.
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(start)), text(sheet, R.id.tvTagStopTime));
		options.findViewById(way).performClick();
		options.findViewById(R.id.btn_directions).performClick();
		assertTrue(options.isFinishing());
		// The options screen's result code and intent are handed to the map by hand, as if the
		// options screen had returned them.
		shadowOf(map).receiveResult(request, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		return map;
	}

	static int routes(LinquetsDisplayActivity map) {
		// Counts the route overlays on the map; one appears for each route drawn.
		int n = 0;
		for (Overlay overlay : map.mapView.getOverlays())
			if (overlay instanceof RouteOverlay)
				n++;
		return n;
	}

	@Test
	public void directionsDrawTheRouteFromPhoneToTag() throws Exception {
		DirectionsServer server = directionsServer();
		LinquetsDisplayActivity map = directions(B, R.id.imageWalking);

		// The route arrives from the server asynchronously, so the test waits for its overlay.
		assertTrue(waitFor(() -> routes(map) == 1));
		// The walking choice shows up as the mode at the end of the query sent to the server.
		assertTrue(server.lastQuery().endsWith("&mode=walking"));
		server.stop();
	}

	@Test
	public void directionsWithoutAnAnswerSayThereIsNoRoute() throws Exception {
		// The URL is stored first and the server then stopped, so the request finds nothing
		// answering it.
		directionsServer().stop();
		LinquetsDisplayActivity map = directions(B, R.id.imageDriving);

		assertTrue(waitFor(() -> "No route information is found!".equals(ShadowToast.getTextOfLatestToast())));
		// A failed request adds no route overlay.
		assertEquals(0, routes(map));
	}

	@Test
	public void phoneMovingMovesItsMarker() throws Exception {
		LinquetsDisplayActivity map = openMap(B);

		fix(C, start + 20000);
		assertAt(C, markers(map).get(2).getPoint());
		// A fix less than 5 s newer than the last one taken is passed over.
		fix(B, start + 23000);
		assertAt(C, markers(map).get(2).getPoint());
	}
}
