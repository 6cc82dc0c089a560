/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves: a plain map with no tiles, only what this app calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Follows the device's location through LocationManager and draws it as a dot. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	/**
	 * This stub always returns false and starts no compass, unlike the Maps add-on, which turns
	 * the compass on and returns whether it could.
	 */
	public boolean enableCompass() {
		return false;
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0F, this);
				Location known = locationManager.getLastKnownLocation(provider);
				if (lastFix == null && known != null) {
					lastFix = known;
				}
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		return lastFix == null ? null
				: new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint location = getMyLocation();
		if (!shadow && location != null) {
			Point pt = mapView.getProjection().toPixels(location, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(25, 118, 210));
			canvas.drawCircle(pt.x, pt.y, 8, paint);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
