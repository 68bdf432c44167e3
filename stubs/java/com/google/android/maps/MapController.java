// Stand-in for the Maps v1 add-on's MapController, written for this project (the add-on is not
// available); it holds only what the app uses.
package com.google.android.maps;

/**
 * Moves a MapView's centre. There is no animation: animateTo jumps there.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
        // Children anchored at a GeoPoint move with the centre.
        mapView.requestLayout();
        mapView.invalidate();
    }
}
