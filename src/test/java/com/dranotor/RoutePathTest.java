/*
 * Checks Route.setPath on hand-built placemarks. SeenRoute replaces the activity's routeOverlay so
 * the paths it receives can be read back. Coordinates are longitude,latitude[,altitude] lines, and
 * the cases mix line endings, a missing altitude, a bad colour, a non-numeric latitude, a bus-stop
 * placemark and a single point. A second test starts Route with null addresses.
 */
package com.dranotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.location.Address;

import com.dranotor.service.NavigationDataSet;
import com.dranotor.service.Placemark;
import com.dranotor.util.RouteOverlay;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RoutePathTest {

	/** Exposes the paths that Route.setPath adds. */
	static class SeenRoute extends RouteOverlay {
		/**
		 * Returns the overlay's own list as is, so the test sees each path setPath added, in
		 * order.
		 */
		List<Path> paths() {
			return mPaths;
		}
	}

	private static Placemark placemark(int type, String coordinates, String color) {
		Placemark placemark = new Placemark();
		placemark.setType(type);
		placemark.setCoordinates(coordinates);
		placemark.setColor(color);
		// Width is fixed, so only type, coordinates and colour vary between cases.
		placemark.setWidth("5");
		return placemark;
	}

	private static String points(RouteOverlay.Path path) {
		StringBuilder text = new StringBuilder();
		for (GeoPoint p : path.getPoints()) {
			// Points print as latitudeE6,longitudeE6, so the data line -8.7,42.2 shows as
			// 42200000,-8700000, because KML puts longitude first.
			text.append(p.getLatitudeE6()).append(',').append(p.getLongitudeE6()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void setPathReadsLongitudeLatitudeLinesOfEachRoutePlacemark() {
		Address position = new Address(Locale.getDefault());
		position.setLatitude(42.22);
		position.setLongitude(-8.72);
		Route route = Robolectric.buildActivity(Route.class, new Intent().putExtra("PositionAddressData", position))
				.setup().get();
		SeenRoute overlay = new SeenRoute();
		// Replacing routeOverlay after setup makes setPath add its paths to SeenRoute instead of
		// the overlay the activity built.
		route.routeOverlay = overlay;

		NavigationDataSet set = new NavigationDataSet();
		for (Placemark placemark : new Placemark[] {
				placemark(Placemark.ROUTE_TYPE, "\n-8.7,42.2,0\r\n-8.71,42.21,0\t-8.72,22.2,0\n-8.73,42.23,0\n", "FF2E7D32"),
				placemark(Placemark.ROUTE_TYPE, "-8.7,42.2\n-8.71,42.21,0\n-8.72,42.22,0", "not a colour"),
				placemark(Placemark.ROUTE_TYPE, "-8.7,42.2,0\n-8.71,north,0", "FF2E7D32"),
				placemark(Placemark.BUS_STOP_TYPE, "-8.7,42.2,0\n-8.71,42.21,0", "FF2E7D32"),
				placemark(Placemark.ROUTE_TYPE, "-8.74,42.24", "FF2E7D32") }) {
			set.setCurrentPlacemark(placemark);
			set.addCurrentPlacemark();
		}
		route.setPath(set, route.mapView);

		// Five placemarks give three paths, taken from placemarks 0, 1 and 4. The bus-stop
		// placemark and the one with the non-numeric latitude add none.
		assertEquals(3, overlay.paths().size());
		assertEquals("42200000,-8700000 42210000,-8710000 42230000,-8730000", points(overlay.paths().get(0)));
		// FF2E7D32 is read as ARGB hex, giving paint colour 0xFF2E7D32.
		assertEquals(0xFF2E7D32, overlay.paths().get(0).getPaint().getColor());
		assertEquals("42210000,-8710000 42210000,-8710000 42220000,-8720000", points(overlay.paths().get(1)));
		// A colour that is not hex leaves the path with no paint instead of failing.
		assertNull(overlay.paths().get(1).getPaint());
		// A single point still makes a path.
		assertEquals("42240000,-8740000", points(overlay.paths().get(2)));
	}

	@Test
	public void routeStartsWithEmptyAddressesAndShowsNoMarker() {
		// Null extras for all three addresses must not stop the activity from starting.
		Intent intent = new Intent().putExtra("PositionAddressData", (Address) null)
				.putExtra("SourceAddressData", (Address) null).putExtra("DestinationAddressData", (Address) null);
		Route route = Robolectric.buildActivity(Route.class, intent).setup().get();
		// With no addresses to mark, the map holds only two overlays.
		assertEquals(2, route.mapView.getOverlays().size());
	}
}
