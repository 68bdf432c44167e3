// Stand-in for the Maps v1 add-on's MapView, written for this project (the add-on is not
// available); it holds only what the app uses. It draws no map tiles: a plain background with
// the overlays on it, and child views placed at GeoPoints.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int BACKGROUND = 0xFFE8E4D8;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    // The point shown in the middle of the view; set by MapController.
    GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
        // Child views (the bubble) go over the overlays.
        super.dispatchDraw(canvas);
    }

    // A tap goes to the overlays, top one first, until one takes it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any lifted finger counts as a tap here, so a drag ends in a tap too, and the map never
        // pans or zooms. The add-on's MapView pans on a drag when it is clickable.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap((int) event.getX(), (int) event.getY(), this)) {
                    invalidate();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // A child is placed at the pixel of its point (or at (0, 0) without one) moved by (x, y),
    // then aligned: BOTTOM_CENTER puts the middle of its bottom edge there.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            p.set(0, 0);
            if (lp.point != null)
                projection.toPixels(lp.point, p);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = p.x + lp.x;
            int top = p.y + lp.y;
            if ((lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL)
                left -= w / 2;
            if ((lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
                top -= h;
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                Gravity.TOP | Gravity.LEFT);
    }

    /**
     * Where a child of the MapView goes: at point (if any) moved by x, y pixels, aligned by
     * alignment (a Gravity value).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 81
        public int x;
        public int y;
        public GeoPoint point;
        int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
