/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves: a plain map with no tiles, only what this app calls.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * A plain linear mapping between positions and pixels around the map's centre: at zoom z, 256 * 2^z
 * pixels span 360 degrees on both axes.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		double scale = pixelsPerDegree(mapView.getZoomLevel()) / 1E6;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double scale = pixelsPerDegree(mapView.getZoomLevel()) / 1E6;
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale),
				(int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale));
	}
}
