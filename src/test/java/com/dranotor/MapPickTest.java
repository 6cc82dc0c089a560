/*
 * Exercises picking a place on the map. A search screen's field text and map button start
 * RetrieveLocation, which is built from that intent, centred on the typed place, and then tapped
 * and accepted, or cancelled. The result is handed back to the search screen through receiveResult
 * so its field and stored address can be checked. ServiceServer is started once before both tests.
 */
package com.dranotor;

import static com.dranotor.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubs.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class MapPickTest {

	@BeforeClass
	public static void services() throws IOException {
		ServiceServer.start();
	}

	/**
	 * Returns the map activity built from the intent the button started. The caller's activity
	 * stays alive to receive the result later.
	 */
	private static RetrieveLocation openMap(Activity activity, int field, String typed, int button) {
		((TextView) activity.findViewById(field)).setText(typed);
		activity.findViewById(button).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(RetrieveLocation.class, map).setup().get();
	}

	private static void assertAt(double latitude, double longitude, GeoPoint point) {
		// E6 values are millionths of a degree, so 42238500 / 1E6 gives 42.2385. A tolerance of
		// 1E-5 degrees is about one metre of latitude.
		assertEquals(latitude, point.getLatitudeE6() / 1E6, 1E-5);
		assertEquals(longitude, point.getLongitudeE6() / 1E6, 1E-5);
	}

	@Test
	public void tappedAddressReturnsIntoTheField() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		RetrieveLocation map = openMap(vitrasa, R.id.editSource, "Porta do Sol", R.id.mapSource);
		assertAt(42.2385, -8.7265, map.mapView.getMapCenter());

		// East of the centre, nearer Rúa do Príncipe than Porta do Sol.
		tap(map.mapView, map.mapView.getWidth() / 2 + 150, map.mapView.getHeight() / 2);
		// The toast names the address found for the tapped point, and item 0 of the overlay must
		// lie within the tolerance of that address's coordinates.
		assertEquals("Rúa do Príncipe, Vigo", ShadowToast.getTextOfLatestToast());
		assertAt(42.2370, -8.7225, map.itemizedOverlay.getItem(0).getPoint());

		map.findViewById(R.id.accept).performClick();
		// The test delivers the map's result code and intent to the caller by hand, keyed by the
		// intent that started the map.
		shadowOf(vitrasa).receiveResult(map.getIntent(), shadowOf(map).getResultCode(),
				shadowOf(map).getResultIntent());
		assertEquals("Rúa do Príncipe, Vigo", ((TextView) vitrasa.findViewById(R.id.editSource)).getText().toString());
		assertEquals("Rúa do Príncipe", vitrasa.sourceAddress.getThoroughfare());
	}

	@Test
	public void stopNumberCentresTheMapAndCancelKeepsTheField() {
		SearchStop searchStop = Robolectric.setupActivity(SearchStop.class);
		RetrieveLocation map = openMap(searchStop, R.id.editSource, "114", R.id.mapSource);
		// The typed text here is a stop number rather than an address, and the map must still
		// centre on that stop.
		assertAt(42.2260, -8.7560, map.mapView.getMapCenter());

		map.findViewById(R.id.cancel).performClick();
		shadowOf(searchStop).receiveResult(map.getIntent(), shadowOf(map).getResultCode(),
				shadowOf(map).getResultIntent());
		// After cancel, the field still holds the typed number unchanged.
		assertEquals("114", ((TextView) searchStop.findViewById(R.id.editSource)).getText().toString());
	}
}
