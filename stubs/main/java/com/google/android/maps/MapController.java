/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves: a plain map with no tiles, only what this app calls.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Takes the closest zoom at which the span fits the view; before layout, once it is sized. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.latSpanE6 = latSpanE6;
		mapView.lonSpanE6 = lonSpanE6;
		mapView.fitSpan();
	}
}
