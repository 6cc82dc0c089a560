package com.dranotor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.dranotor.Route;

/**
 * Bus Stop overlay
 */
public class BusStopItemizedOverlay extends ResourceItemizedOverlay {
	protected Route activity;
	
	/**
	 * @param defaultMarker Marker drawn for the items
	 * @param context Route activity that shows the tapped stop
	 */
	public BusStopItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker, context);
		// The context must be a Route, or construction fails with a ClassCastException.
		activity = (Route) context;
	}
	
	/**
	 * @see com.google.android.maps.ItemizedOverlay#onTap(int)
	 */
	@Override
	protected boolean onTap(int index) {
		try {
			OverlayItem item = mOverlays.get(index); 
			try {					
				// Obtener el punto
				GeoPoint geoPoint = item.getPoint();
				
				// E6 values are microdegrees. For example, 42237000 / 1e6 gives the text "42.237".
				String latitude = geoPoint.getLatitudeE6()/1e6 + "";
				String longitude = geoPoint.getLongitudeE6()/1e6 + "";
				
				activity.showBusStop(item.getTitle(), latitude, longitude);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		// The tap is always reported as handled, even when showing the stop failed.
		return true;
	}
}
