/*
 * Lets the user pick a location on a map and hands it back to the caller as an Address. onCreate
 * resolves a starting address from the extras: a bus stop number, a place name or an Address.
 * Failing those it tries the current position, then fixed coordinates, centres the map there and
 * may add one marker chosen by the action code. A tap on the map reverse-geocodes the touched
 * point, and setAddress moves the marker and replaces the shared address field. Accept returns
 * that field under ADDRESS_DATA with RESULT_OK; cancel returns RESULT_CANCELED with no data.
 */
package com.dranotor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dranotor.service.RouteService;
import com.dranotor.util.ResourceItemizedOverlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RetrieveLocation extends MapActivity {

	/**
	 * Current selection sent back on accept; stays null when every lookup in onCreate returns
	 * null.
	 */
	protected Address address;

	protected MapView mapView;

	protected MapController mc;

	/**
	 * Holds the single marker that setAddress replaces; onCreate creates it only for the known
	 * action codes.
	 */
	protected ResourceItemizedOverlay itemizedOverlay;

	/**
	 * Tells a tap from a drag by tracking the press point across one touch sequence.
	 */
	protected class MapOverlay extends Overlay {
		protected long pressedTime;
		protected Point downPoint = null;
		boolean move;

		@Override
		public boolean onTap(GeoPoint p, MapView map) {
			return super.onTap(p, map);
		}

		/**
		 * True when the event lies more than 10 pixels from initPoint on either axis, e.g. down at
		 * (100,100): x 111 counts as moved, x 110 does not.
		 */
		protected boolean move(Point initPoint, MotionEvent event) {
			return event.getX() > initPoint.x + 10 || event.getX() < initPoint.x - 10
					|| event.getY() > initPoint.y + 10 || event.getY() < initPoint.y - 10;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			boolean tap = false;
			// A new press resets the drag flag and records where it started.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				move = false;
				downPoint = new Point((int) event.getX(), (int) event.getY());
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The flag follows the latest move event, so a finger that wanders back within 10
				// pixels counts as not moved again; with no recorded press it counts as moved.
				if (downPoint != null && !this.move(downPoint, event)) {
					move = false;
				} else {
					move = true;
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!move) {
					tap = true;
				}
			}

			// Clearing the press point ends the sequence, so a later move without a new press
			// counts as a drag.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				downPoint = null;
			}

			// A tap without dragging selects the touched location
			if (tap) {
				// Converts the release pixel to microdegrees; dividing by 1E6 gives degrees, e.g.
				// 42230319 becomes 42.230319.
				GeoPoint p = mapView.getProjection().fromPixels((int) event.getX(),
						(int) event.getY());

				// Asks for at most one result, named in the Galician locale.
				Geocoder geoCoder = new Geocoder(getBaseContext(), new Locale("gl"));
				try {
					List<Address> addresses = geoCoder.getFromLocation(p.getLatitudeE6() / 1E6,
							p.getLongitudeE6() / 1E6, 1);

					// With no result the previous selection and marker stay unchanged.
					if (addresses.size() > 0) {

						setAddress(addresses.get(0));
						Toast.makeText(getBaseContext(),
								RouteService.getNameFromAddress(addresses.get(0)),
								Toast.LENGTH_SHORT).show();

					}

				} catch (IOException e) {
					// On a lookup failure the user sees the raw coordinates and the error text
					// instead.
					e.printStackTrace();
					try {
						Toast.makeText(
								getBaseContext(),
								p.getLatitudeE6() / 1E6 + "," + p.getLongitudeE6() / 1E6
										+ "\nError: " + e.getMessage(), Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

				return true;
			}

			// Returning false for non-taps leaves drags and zooms to the map.
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MapOverlay mapOverlay = new MapOverlay();
		List<Overlay> listOfOverlays = mapView.getOverlays();
		listOfOverlays.add(mapOverlay);
		mc = mapView.getController();
		GeoPoint point = null;
		if (getIntent().getExtras().containsKey(FlowManager.ADDRESS_NAME_DATA)) {
			String addressName = getIntent().getExtras().get(FlowManager.ADDRESS_NAME_DATA)
					.toString();
			Integer stopNum = null;
			try{
				// A non-numeric name throws here, leaving stopNum null so the name lookup below
				// runs.
				stopNum = new Integer(addressName);
				address = RouteService.getAddressFromBusStopNumber(getApplicationContext(),
						stopNum);
			} catch (Exception e) {				
				// Ignored: the name is not a bus stop number
			}
			// A numeric name whose stop is not found skips the name lookup and falls through to
			// the position fallbacks.
			if (address == null && stopNum == null) {
				address = RouteService.getAddressFromName(getBaseContext(), addressName);
			}
			if (address != null) {
				// Degrees times 1E6, truncated to int, give the microdegree units GeoPoint needs.
				point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address
						.getLongitude() * 1E6));
			}
		} else {
			if (getIntent().getExtras().containsKey(FlowManager.ADDRESS_DATA)) {
				address = (Address) getIntent().getExtras().get(FlowManager.ADDRESS_DATA);
				if (address != null) {
					point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address
							.getLongitude() * 1E6));
				}
			}
		}

		if (point == null) {
			address = RouteService.getCurrentPosition(getApplicationContext());
			if (address != null) {
				point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address
						.getLongitude() * 1E6));
			}
		}

		if (point == null) {
			// Last resort: reverse-geocode a fixed point; if that also fails, the same point is
			// used directly and address stays null.
			address = RouteService.getAddressFromPosition(getApplicationContext(), 42.230319,
					-8.708271);
			if (address != null) {
				point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address
						.getLongitude() * 1E6));
			} else {
				// Sin conexion ni localizacion
				point = new GeoPoint(42230319, -8708271);
			}
		}

		mc.animateTo(point);
		mc.setZoom(16);

		List<Overlay> mapOverlays = mapView.getOverlays();
		// RETRIEVE_BUS_STOP has the same value as RETRIEVE_POSITION_NAME, so it also gets the
		// position marker; other codes get no marker.
		if (getIntent().getExtras().containsKey(FlowManager.CODE_KEY)) {
			Object type = getIntent().getExtras().get(FlowManager.CODE_KEY);
			if (type instanceof Integer) {
				Drawable marker = null;
				switch ((Integer) type) {
				case FlowManager.RETRIEVE_SOURCE_NAME:
					marker = getResources().getDrawable(R.drawable.ic_source);
					itemizedOverlay = new ResourceItemizedOverlay(marker, getApplicationContext());
					OverlayItem item = new OverlayItem(point, "", "");
					itemizedOverlay.addOverlay(item);
					mapOverlays.add(itemizedOverlay);
					break;
				case FlowManager.RETRIEVE_DESTINY_NAME:
					marker = getResources().getDrawable(R.drawable.ic_destiny);
					itemizedOverlay = new ResourceItemizedOverlay(marker, getApplicationContext());
					item = new OverlayItem(point, "", "");
					itemizedOverlay.addOverlay(item);
					mapOverlays.add(itemizedOverlay);
					break;
				case FlowManager.RETRIEVE_POSITION_NAME:
					marker = getResources().getDrawable(R.drawable.ic_position);
					itemizedOverlay = new ResourceItemizedOverlay(marker, getApplicationContext());
					item = new OverlayItem(point, "", "");
					itemizedOverlay.addOverlay(item);
					mapOverlays.add(itemizedOverlay);
					break;
				default:
					break;
				}
			}
		}

		Button btnAccept = (Button) findViewById(R.id.accept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent data = new Intent();
				// Sends whatever address is current, including null.
				data.putExtra(FlowManager.ADDRESS_DATA, address);
				RetrieveLocation.this.setResult(Activity.RESULT_OK, data);
				RetrieveLocation.this.finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RetrieveLocation.this.setResult(Activity.RESULT_CANCELED);
				RetrieveLocation.this.finish();
			}
		});

	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; the map shows no route.
		return false;
	}

	/**
	 * Expects itemizedOverlay to hold one item already: it swaps item 0 for the new point, then
	 * stores the address.
	 */
	public void setAddress(Address address) {
		GeoPoint point = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address
				.getLongitude() * 1E6));
		OverlayItem item = new OverlayItem(point, "", "");
		itemizedOverlay.removeOverlay(0);
		itemizedOverlay.addOverlay(item);
		this.address = address;
	}
}
