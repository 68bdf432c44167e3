/*
 * Fetches a route from a directions web service on a background thread and draws it on
 * LinquetsDisplayActivity's map. doInBackground takes an origin, a destination and an optional
 * mode, fills a URL template obtained through AppPrefs, and decodes the first route's overview
 * polyline into GeoPoints collected in points. onPostExecute removes any RouteOverlay already on
 * the map and adds a new one from those points, or shows a toast when none came back. An AsyncTask
 * runs only once, so each request gets a fresh points list and template.
 */
package com.melvobex.linquet.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.melvobex.linquet.util.AppPrefs;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class DirectionsFetchTask extends AsyncTask {
    private String destination;
    private String mode;
    private String origin;
    final LinquetsDisplayActivity activity;
    private List points;
    private String urlTemplate;

    private DirectionsFetchTask(LinquetsDisplayActivity linquetdisplayactivity) {
        super();
        // The template's {0} and {1} placeholders are filled by fetchRoute through MessageFormat.
        urlTemplate = AppPrefs.getDirectionsUrl(linquetdisplayactivity, "http://maps.googleapis.com/maps/api/directions/json?origin={0}&destination={1}&sensor=false");
        points = new ArrayList();
        activity = linquetdisplayactivity;
    }

    DirectionsFetchTask(LinquetsDisplayActivity linquetdisplayactivity, byte byte0) {
        this(linquetdisplayactivity);
    }

    /**
     * Expects args[0] to be the origin and args[1] the destination, while args[2] is the mode and
     * may be null. Returns the collected points, an empty list on a non-200 status or an empty
     * polyline, or null when any step throws.
     */
    private List fetchRoute(String... args) {
        List list = null;
        if (args.length < 0) return list;
        origin = args[0];
        destination = args[1];

        // The mode is appended as a query parameter. For example, "driving" turns the URL's end
        // into "&sensor=false&mode=driving".
        if (args[2] != null) {
            mode = (new StringBuilder("&mode=")).append(args[2]).toString();
            urlTemplate = (new StringBuilder(String.valueOf(urlTemplate))).append(mode).toString();
        }

        // MessageFormat inserts origin and destination as given, without URL encoding.
        String url = MessageFormat.format(urlTemplate, new Object[]{origin, destination});

        HttpGet httpget = new HttpGet(url);
        try {
            BasicHttpParams params = new BasicHttpParams();
            // Connection attempts give up after 8000 ms.
            HttpConnectionParams.setConnectionTimeout(params, 8000);

            HttpClient httpclient = new DefaultHttpClient(params);
            HttpResponse httpresponse = httpclient.execute(httpget);
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                String s3 = EntityUtils.toString(httpresponse.getEntity());
                JSONObject jsonobject = new JSONObject(s3);
                JSONArray jsonarray = jsonobject.getJSONArray("routes");
                // Only the first route is used. An empty routes array throws here, and the catch
                // turns that into a null result.
                jsonobject = jsonarray.getJSONObject(0);
                jsonobject = jsonobject.getJSONObject("overview_polyline");
                String polyline = jsonobject.getString("points");
                if (polyline.length() > 0)
                    decodePolyline(polyline);
            }

        } catch (Exception exception) {
            Log.e("LinquetsDisplayActivity", exception.toString());
            return null;
        }
        list = points;
        return list;
    }

    // Decodes an encoded polyline (1E5 precision) into GeoPoints.
    private void decodePolyline(String s) {
        int length = s.length();
        int index = 0;
        int lng = 0;
        int lat = 0;
        // Each point is two variable-length values, latitude then longitude. Each is a delta from
        // the previous point, so lat and lng accumulate across the whole string.
        while (index < length) {
            int shift = 0;
            int result = 0;
            int chunk;
            do {
                // A char minus 63 gives a 6-bit chunk whose low 5 bits are data, least significant
                // first; bit 0x20 set means another chunk follows. For example, '_' (95) gives 32
                // and continues, while '?' (63) gives 0 and ends. A cut-off string throws, and
                // fetchRoute returns null.
                chunk = s.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            // An odd result is negative: result 3 gives ~1, which is -2, and result 4 gives 2.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            shift = 0;
            result = 0;
            do {
                chunk = s.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // The values are in 1e-5 degrees and are converted to the microdegrees GeoPoint takes.
            // For example, 250000 becomes 2.5 degrees and then 2500000.
            GeoPoint geopoint = new GeoPoint((int) ((double) lat / 100000D * 1000000D), (int) ((double) lng / 100000D * 1000000D));
            points.add(geopoint);
        }
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // The varargs array is cast to String[], so execute must be called with Strings.
        return fetchRoute((String[]) aobj);
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        List overlays = activity.mapView.getOverlays();
        RouteOverlay routeoverlay = null;
        // With one overlay or none, the scan is skipped. If several RouteOverlays exist, only the
        // last one found is removed.
        if (overlays.size() > 1) {
            Iterator iterator = overlays.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Overlay overlay = (Overlay) iterator.next();
                if (overlay instanceof RouteOverlay)
                    routeoverlay = (RouteOverlay) overlay;
            } while (true);
        }
        if (routeoverlay != null) {
            overlays.remove(routeoverlay);
            boolean flag = LinquetsDisplayActivity.dummyFlag;
        }
        // A null list from a failed fetch and an empty list both produce the toast, after any
        // previous route has already been removed.
        if (list == null || list.size() <= 0) {
            Toast.makeText(activity, "No route information is found!", Toast.LENGTH_LONG).show();
        } else {
            overlays.add(new RouteOverlay(activity, list));
            // The map animates to the route's first point only when the route has at least two
            // points.
            if (list.size() >= 2)
                activity.mapView.getController().animateTo((GeoPoint) list.get(0));
            activity.mapView.invalidate();
        }
    }
}
