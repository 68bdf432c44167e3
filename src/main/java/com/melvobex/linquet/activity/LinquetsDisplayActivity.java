/*
 * Map screen on the Google Maps add-on: onCreate puts one overlay per chosen tag at its latest
 * stored fix and one for the phone at the static lastLocation. Location updates run only between
 * onResume and onPause, and handleLocationChange rebuilds the phone's marker. The Directions item
 * finds the tag from the bubble, opens DirectionOptionsActivity, and its result starts
 * DirectionsFetchTask from the phone to that tag.
 */
package com.melvobex.linquet.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvobex.linquet.R;
import com.melvobex.linquet.model.GpsLocation;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LocationDataStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Map of the tags and the phone. DisplayMode 0 shows every tag at its last stored place, mode 1
 * only the tag whose MAC is in "TagAddress". The phone is shown at the last known fix.
 */
public class LinquetsDisplayActivity extends MapActivity {
	/**
	 * Title of the phone's marker; its snippet is empty, where a tag's marker carries its MAC.
	 */
	static String deviceLabel = "My phone";
	/**
	 * Shared by every instance; handleLocationChange does nothing while it is null, and directions
	 * need it too.
	 */
	static Location lastLocation = null;
	static boolean dummyFlag = false;
	View popupView;
	int offsetX;
	int offsetY;
	MapView mapView;
	MapController mapController;
	GeoPoint destination;
	private LinquetOverlay phoneOverlay;
	private LocationUpdateListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		// One bubble view for the whole map, anchored at BOTTOM_CENTER with no map point and
		// hidden at start.
		popupView = getLayoutInflater().inflate(R.layout.map_bubble, null);
		mapView.addView(popupView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		popupView.setVisibility(View.GONE);
		locationListener = new LocationUpdateListener(this);
		Bundle data = getIntent().getExtras();
		Collection tags = new ArrayList();
		// getExtras() is read without a null check, so the starting Intent must carry extras; any
		// DisplayMode but 0 shows at most the one tag whose MAC is in "TagAddress".
		if (data.getInt("DisplayMode") == 0) {
			tags = CoreService.getTagValues(this);
		} else if (CoreService.findTag(data.getString("TagAddress")) != null) {
			tags.add(CoreService.findTag(data.getString("TagAddress")));
		}
		for (Iterator iter = tags.iterator(); iter.hasNext();) {
			Tag tag = (Tag) iter.next();
			GpsLocation place = LocationDataStore.getLatestLocation(this, tag.getId());
			// A tag with no stored fix gets no marker; otherwise a positive tag type is used as
			// the drawable resource id for its icon, and 0 or below falls back to tag_default.
			if (place != null) {
				// Each tag has its own overlay, so it is marked with its own icon.
				LinquetOverlay overlay = new LinquetOverlay(this, getResources().getDrawable(
						tag.getType() > 0 ? tag.getType() : R.drawable.tag_default), this);
				overlay.setOnFocusChangeListener(new LinquetMarkerFocusListener(this));
				// The stored latitude and longitude are strings parsed here; a malformed one
				// throws NumberFormatException. The tag's MAC becomes the item's snippet.
				overlay.addItem(new OverlayItem(toPoint(Double.parseDouble(place.getGpsLatitude()),
						Double.parseDouble(place.getGpsLongitude())), tag.getName(), tag.getMac()));
				mapView.getOverlays().add(overlay);
			}
		}
		// The phone starts at the fix the starter checked; later fixes are weighed against it.
		lastLocation = CoreService.lastLocation;
		// Drawn once now, so the phone shows before any new fix arrives.
		handleLocationChange(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Network fixes with no minimum time or distance, so every update is delivered; onPause
		// removes the same listener, so none arrive while the screen is hidden.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/** Moves the phone's marker to the newest fix and centres the map on it. */
	static void handleLocationChange(LinquetsDisplayActivity activity) {
		// Reads only the static lastLocation, so code that changes it must call this to move the
		// marker.
		if (lastLocation == null)
			return;
		GeoPoint point = toPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
		// The previous phone overlay goes first, or every fix would leave another phone marker; on
		// the first call phoneOverlay is null and nothing is removed.
		activity.mapView.getOverlays().remove(activity.phoneOverlay);
		activity.phoneOverlay = new LinquetOverlay(activity, activity.getResources().getDrawable(R.drawable.icon), activity);
		activity.phoneOverlay.setOnFocusChangeListener(new LinquetMarkerFocusListener(activity));
		activity.phoneOverlay.addItem(new OverlayItem(point, deviceLabel, ""));
		activity.mapView.getOverlays().add(activity.phoneOverlay);
		// animateTo pans to the new point, and invalidate redraws the overlays.
		activity.mapController.animateTo(point);
		activity.mapView.invalidate();
	}

	static GeoPoint toPoint(double latitude, double longitude) {
		// GeoPoint takes microdegrees as int: latitude 52.1234567 becomes 52123456, because the
		// cast drops the fraction.
		return new GeoPoint((int) (latitude * 1000000D), (int) (longitude * 1000000D));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, 0, R.string.directions);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Directions are offered for the tag whose bubble is showing. The phone's bubble hides its text
	 * line and keeps the last tag's address: nothing is offered then.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The tag is looked up from the text in the bubble's address field before any check; a
		// null result offers nothing.
		Tag tag = CoreService.findTag(((TextView) popupView.findViewById(R.id.map_tagaddress)).getText().toString());
		if (item.getItemId() == 0 && popupView.getVisibility() == View.VISIBLE
				&& popupView.findViewById(R.id.map_bubbleText).getVisibility() == View.VISIBLE && tag != null && lastLocation != null) {
			GpsLocation place = LocationDataStore.getLatestLocation(this, tag.getId());
			double latitude = Double.parseDouble(place.getGpsLatitude());
			double longitude = Double.parseDouble(place.getGpsLongitude());
			destination = toPoint(latitude, longitude);
			float[] distance = new float[1];
			// distanceBetween writes meters into distance[0]; it is cut to an int below, so 1234.9
			// m is sent as 1234.
			Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), latitude, longitude, distance);
			Intent intent = new Intent(this, DirectionOptionsActivity.class);
			intent.putExtra("Distance", (int) distance[0]);
			intent.putExtra("TagName", tag.getName());
			// The fix time is stored as epoch milliseconds in a string and shown in the device's
			// date-time format.
			intent.putExtra("TagStopTime", DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(place.getFixTime()))));
			// End point as "lat,lng" built from the stored text, not rounded.
			intent.putExtra("TagEndAddress", place.getGpsLatitude() + "," + place.getGpsLongitude());
			// destination is kept above so that onActivityResult can build the route once the
			// options screen answers.
			startActivityForResult(intent, 1);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed choice with both a destination and a phone fix goes on; requestCode is
		// not checked.
		if (resultCode == RESULT_OK && destination != null && lastLocation != null) {
			String origin = lastLocation.getLatitude() + "," + lastLocation.getLongitude();
			// Back to degrees from microdegrees, so a stored 52.1234567 is sent as 52.123456.
			String dest = destination.getLatitudeE6() / 1000000D + "," + destination.getLongitudeE6() / 1000000D;
			// The result Intent must carry an action; it is lowercased and passed as the third
			// parameter after origin and destination.
			new DirectionsFetchTask(this, (byte) 0).execute(new String[] { origin, dest, data.getAction().toLowerCase() });
		}
	}
}
