package com.dranotor.util;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * Shows the device's current position on the route map.
 */
public class PositionOverlay extends MyLocationOverlay {

	public PositionOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}
}
