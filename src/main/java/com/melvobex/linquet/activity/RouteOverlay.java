/*
 * Draws a route on a Google map as a translucent blue line that joins a list of GeoPoints in
 * order. The constructor sets up one rounded 8-pixel stroke paint. draw converts each point to
 * screen pixels through the map's current projection and links each consecutive pair.
 */
package com.melvobex.linquet.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public final class RouteOverlay extends Overlay {
	private Paint paint;
	/**
	 * Raw list of GeoPoint objects; each element is cast when drawn, so an element of any other
	 * type throws ClassCastException.
	 */
	private List points;
	final LinquetsDisplayActivity activity;
	
	
	public RouteOverlay(LinquetsDisplayActivity activity,List points) {
		this.points = points;
		this.activity=activity;
		this.paint = new Paint();
		this.paint.setColor(Color.BLUE);
		this.paint.setAlpha(150);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(8.0F);
		this.paint.setStrokeMiter(10.0F);
		this.paint.setStyle(Style.STROKE);
		this.paint.setStrokeJoin(Join.ROUND);
		this.paint.setStrokeCap(Cap.ROUND); 
	}

	public final void draw(Canvas canvas, MapView mapview, boolean shadow) {
		// Overlays are drawn in a shadow pass and a normal pass; only the normal pass paints, so
		// the line appears once.
		if (!shadow) {
			Projection projection = mapview.getProjection();
			// A null list, or one with fewer than two points, has no segment to draw.
			if ((this.points == null) || (this.points.size() < 2))
			return;
			Point previousPoint = new Point();
			projection.toPixels((GeoPoint) this.points.get(0),
					previousPoint);
			for (int i = 1; i < this.points.size(); i++) {
				GeoPoint geoPoint = (GeoPoint) this.points.get(i);
				Point nextPoint = new Point();
				projection.toPixels(geoPoint,
						nextPoint);
				canvas.drawLine(previousPoint.x, previousPoint.y,
						nextPoint.x, nextPoint.y, this.paint);
				// Reusing the end point as the next start gives n minus 1 segments for n points,
				// e.g. 3 segments for 4 points.
				previousPoint = nextPoint;
			}
		}
	}

	
}
