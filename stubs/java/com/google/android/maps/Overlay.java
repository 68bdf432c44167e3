// Stand-in for the Maps v1 add-on's Overlay, written for this project (the add-on is not
// available); it holds only what the app uses.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView. MapView calls draw twice per frame, first with shadow true.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    // A tap at pixel (x, y) of mapView; true when handled. Called by MapView.onTouchEvent.
    boolean onTap(int x, int y, MapView mapView) {
        // The add-on's onTap is public and takes a GeoPoint, not pixels.
        return false;
    }
}
