/*
 * Holds the markers shown on LinquetsDisplayActivity's map as an ItemizedOverlay backed by a plain
 * list. The public constructor also writes the bubble offsets into the activity from the marker
 * drawable's bounds, and LinquetMarkerFocusListener later applies them. Markers must be added
 * through addItem, because it calls populate so the base class picks up the new item.
 */
package com.melvobex.linquet.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public final class LinquetOverlay extends ItemizedOverlay {
    final LinquetsDisplayActivity activity;
    ArrayList items;
    private Context mContext;
    private GeoPoint myGeoPoint;

    private LinquetOverlay(LinquetsDisplayActivity linquetdisplayactivity, Drawable drawable) {
        // boundCenterBottom anchors the marker image so that its bottom centre sits on the geo
        // point.
        super(boundCenterBottom(drawable));
        activity = linquetdisplayactivity;
        items = new ArrayList();
    }

    public LinquetOverlay(LinquetsDisplayActivity linquetdisplayactivity, Drawable drawable, Context context) {
        this(linquetdisplayactivity, drawable);
        mContext = context;
        linquetdisplayactivity.offsetX = drawable.getBounds().centerX();
        // A negative y offset lifts the bubble by one marker height.
        linquetdisplayactivity.offsetY = -drawable.getBounds().height();
    }

    public final void addItem(OverlayItem overlayitem) {
        items.add(overlayitem);
        // Only the most recently added point is kept.
        myGeoPoint = overlayitem.getPoint();
        populate();
    }

    protected final OverlayItem createItem(int i) {
        return (OverlayItem) items.get(i);
    }

    /**
     * Every index reports its tap as handled.
     */
    protected final boolean onTap(int i) {
        return true;
    }

    public final int size() {
        return items.size();
    }
}
