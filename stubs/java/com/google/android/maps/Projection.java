// Stand-in for the Maps v1 add-on's Projection, written for this project (the add-on is not
// available); it holds only what the app uses.
package com.google.android.maps;

import android.graphics.Point;

/**
 * A flat projection: the map's centre is the middle of the view and one pixel is
 * E6_PER_PIXEL micro-degrees both ways (about 2 m), north up.
 */
public class Projection {
    private static final int E6_PER_PIXEL = 20;
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    // Fills out with the pixel of point in the view, and returns it.
    public Point toPixels(GeoPoint point, Point out) {
        GeoPoint center = mapView.center;
        // Fixed flat scale, unlike the add-on's zoom-dependent Mercator; a null out throws instead
        // of allocating.
        out.x = mapView.getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) / E6_PER_PIXEL;
        out.y = mapView.getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) / E6_PER_PIXEL;
        return out;
    }
}
