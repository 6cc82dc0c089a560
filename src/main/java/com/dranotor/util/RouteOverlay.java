package com.dranotor.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Route overlay for Google maps
 */
public class RouteOverlay extends Overlay {

	/**
	 * Paths are drawn in insertion order, so later paths are painted over earlier ones.
	 */
	protected ArrayList<Path> mPaths = new ArrayList<Path>();

	public static class Path {
		protected List<GeoPoint> mPoints;
		protected Paint paint;
		/**
		 * Creates a path
		 * @param pPoints List of points
		 * @param paint Paint to draw with, or null for the default one
		 */
		public Path(List<GeoPoint> pPoints, Paint paint) {
			mPoints = pPoints;
			this.paint = paint;
		}

		public List<GeoPoint> getPoints() {
			return mPoints;
		}
		
		public Paint getPaint() {
			return paint;
		}
	}

	/**
	 * Add a new path, drawn with the given paint or the default one when null.
	 */
	public void addPath(List<GeoPoint> pPoints, Paint pPaint) {
		mPaths.add(new Path(pPoints, pPaint));
	}

	public void clearPaths() {
		mPaths.clear();
	}

	/**
	 * @see com.google.android.maps.Overlay#draw(android.graphics.Canvas,
	 *      com.google.android.maps.MapView, boolean)
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is left to the superclass. Route lines are drawn only in the non-shadow
		// pass.
		if (shadow) {
			super.draw(canvas, mapView, shadow);
		} else {
			// This paint is rebuilt on every draw and used for any path added with a null paint.
			final Paint defaultPaint = new Paint();
			
			defaultPaint.setColor(Color.parseColor("#7EB208"));
			defaultPaint.setStrokeWidth(5);
			defaultPaint.setAntiAlias(true);

			Projection projection = mapView.getProjection();
			// This single Point is reused for every projected coordinate.
			Point pt = new Point();

			for (int i = 0, len = mPaths.size(); i < len; i++) {

				final Path line = mPaths.get(i);
				final List<GeoPoint> geoPoints = line.getPoints();

				final int numPts = geoPoints.size();
				
				final Paint paint = line.getPaint();

				// Each segment takes four coordinates; inner points are shared by two segments
				float[] points = new float[(numPts - 1) * 4];

				// Every path needs at least two points. With one point the array is empty and this
				// write fails, and with none the array size is negative.
				projection.toPixels(geoPoints.get(0), pt);
				
				points[0] = pt.x;
				points[1] = pt.y;

				// For example, 3 points give 2 segments in 8 floats: p0, p1, p1, p2.
				int j = 1;
				for (; j < numPts - 1; ++j) {
					
					projection.toPixels(geoPoints.get(j), pt);
					
					points[(j - 1) * 4 + 2] = pt.x;
					points[(j - 1) * 4 + 3] = pt.y;
					points[(j - 1) * 4 + 4] = pt.x;
					points[(j - 1) * 4 + 5] = pt.y;
				}

				// After the loop, j equals numPts - 1, so this projects the last point.
				projection.toPixels(geoPoints.get(j), pt);
				
				// The last point fills the array's final two slots, (numPts - 2) * 4 + 2 and + 3.
				points[(j - 1) * 4 + 2] = pt.x;
				points[(j - 1) * 4 + 3] = pt.y;
				
				canvas.drawLines(points, paint==null ? defaultPaint : paint);
			}
		}
	}

}
