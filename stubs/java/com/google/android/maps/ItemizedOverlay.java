// Stand-in for the Maps v1 add-on's ItemizedOverlay, written for this project (the add-on is not
// available); it holds only what the app uses.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of OverlayItems, each drawn with the same marker at its point. A subclass hands
 * out its items through createItem and size, and calls populate after each change. A tap on a
 * marker focuses its item (the OnFocusChangeListener hears of it), then onTap is called.
 */
public abstract class ItemizedOverlay extends Overlay {
    private final Drawable marker;
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private OnFocusChangeListener focusListener;

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    // Sets the bounds in place so the bottom centre of the drawable is at (0, 0).
    protected static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    protected abstract OverlayItem createItem(int i);

    public abstract int size();

    // Reads the items again through createItem and size.
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++)
            items.add(createItem(i));
    }

    protected boolean onTap(int index) {
        return false;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }

    // Tells the listener of the new focus, also when it is null.
    public void setFocus(OverlayItem item) {
        if (focusListener != null)
            focusListener.onFocusChanged(this, item);
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass draws nothing here. The add-on's ItemizedOverlay draws a slanted shadow
        // of each marker in that pass.
        if (shadow)
            return;
        Projection projection = mapView.getProjection();
        Point p = new Point();
        for (int i = 0; i < items.size(); i++) {
            projection.toPixels(items.get(i).getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    // The last drawn marker is on top, so it is tried first.
    boolean onTap(int x, int y, MapView mapView) {
        // Taps come here as view pixels from this stub's MapView. The add-on's overlays get a tap
        // as a GeoPoint, through onTap(GeoPoint, MapView).
        Projection projection = mapView.getProjection();
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            OverlayItem item = items.get(i);
            projection.toPixels(item.getPoint(), p);
            if (marker.getBounds().contains(x - p.x, y - p.y)) {
                setFocus(item);
                onTap(i);
                return true;
            }
        }
        return false;
    }

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }
}
