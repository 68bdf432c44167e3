// Stand-in for the Maps v1 add-on's GeoPoint, written for this project (the add-on is not
// available); it holds only what the app uses.
package com.google.android.maps;

/**
 * A place in micro-degrees: 37.422006 degrees is 37422006.
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
