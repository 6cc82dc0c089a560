/*
 * Drives the stop search end to end under Robolectric. A place or stop number typed into
 * SearchStop leads, through the intent it starts, to a Route map whose stop markers are tapped.
 * From the stop panel, the test moves on to a BusStopActivity listing arrivals. ServiceServer is
 * started once before all tests. Each step that waits on a task goes through UserActions, which
 * runs the main looper until the expected intent or toast appears. Searches with no stops, unknown
 * places and a stop the service cannot answer are checked by their toasts.
 */
package com.dranotor;

import static com.dranotor.UserActions.nextStarted;
import static com.dranotor.UserActions.tap;
import static com.dranotor.UserActions.toast;
import static com.dranotor.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dranotor.service.BusInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class StopSearchTest {

	@BeforeClass
	public static void services() throws IOException {
		ServiceServer.start();
	}

	private static Route searchStops(String place) {
		SearchStop searchStop = Robolectric.setupActivity(SearchStop.class);
		((TextView) searchStop.findViewById(R.id.editSource)).setText(place);
		searchStop.findViewById(R.id.send).performClick();
		// The search runs as a task, so this waits until SearchStop has started its next activity,
		// failing with "timed out" after 400 rounds.
		Intent stops = nextStarted(searchStop);
		return Robolectric.buildActivity(Route.class, stops).setup().get();
	}

	/** Taps the marker of the stop with that title and returns the panel's text. */
	private static String tapStop(Route route, int index) {
		Point pt = route.mapView.getProjection().toPixels(route.busstopOverlay.getItem(index).getPoint(), null);
		// Markers are drawn with their bottom centre on the stop's point, so tapping 4 pixels
		// above lands inside the marker rather than on its edge.
		tap(route.mapView, pt.x, pt.y - 4);
		assertEquals(View.VISIBLE, route.busStopGroup.getVisibility());
		return route.busStopAddressTextView.getText().toString();
	}

	@Test
	public void stopsNearAPlaceShowOnTheMapAndTellTheirNextBuses() {
		Route route = searchStops("Praza de España");
		// The centre latitude is in microdegrees, so 42231500 is 42.2315 degrees.
		assertEquals(42231500, route.mapView.getMapCenter().getLatitudeE6());
		assertEquals("Praza de España", route.busstopOverlay.getItem(0).getTitle());
		assertEquals("Urzaiz", tapStop(route, 1));
		assertEquals("Praza de España", tapStop(route, 0));

		tap(route.findViewById(R.id.busstop_information), 5, 5);
		Intent buses = nextStarted(route);
		BusStopActivity arrivals = Robolectric.buildActivity(BusStopActivity.class, buses).setup().get();
		assertEquals("Praza de España", ((TextView) arrivals.findViewById(R.id.bus_stop_name)).getText().toString());
		// Only the hh:mm shape is checked, not a fixed time.
		assertTrue(((TextView) arrivals.findViewById(R.id.bus_stop_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		ListAdapter list = arrivals.getListAdapter();
		assertEquals(3, list.getCount());
		// Compares each estimate with the one before it, so minutes such as 3, 7, 12 pass and 7, 3
		// fails.
		for (int i = 1; i < list.getCount(); i++) {
			assertTrue(Integer.parseInt(((BusInfo) list.getItem(i - 1)).getMinutos())
					<= Integer.parseInt(((BusInfo) list.getItem(i)).getMinutos()));
		}
		View row = list.getView(0, null, arrivals.getListView());
		assertEquals(((BusInfo) list.getItem(0)).getLinea(), ((TextView) row.findViewById(R.id.line)).getText().toString());

		tap(arrivals.findViewById(R.id.close), 5, 5);
		assertTrue(arrivals.isFinishing());
		tap(route.findViewById(R.id.busstop_close), 5, 5);
		assertEquals(View.GONE, route.busStopGroup.getVisibility());
	}

	@Test
	public void stopNumberSearchesAroundThatStop() {
		Route route = searchStops("92");
		assertEquals("Balaídos", route.busstopOverlay.getItem(0).getTitle());
	}

	@Test
	public void placeWithoutStopsOrUnknownSaysSo() {
		SearchStop searchStop = Robolectric.setupActivity(SearchStop.class);
		((TextView) searchStop.findViewById(R.id.editSource)).setText("Campus universitario");
		searchStop.findViewById(R.id.send).performClick();
		assertEquals(searchStop.getString(R.string.bus_stop_empty), toast());

		((TextView) searchStop.findViewById(R.id.editSource)).setText("Xunqueira");
		searchStop.findViewById(R.id.send).performClick();
		assertEquals(searchStop.getString(R.string.invalid_position_address), toast());
	}

	@Test
	public void stopWithoutServiceShowsTheFault() {
		Route route = searchStops("Porto de Bouzas");
		route.showBusStop("Nowhere", "42.2", "-8.8");
		tap(route.findViewById(R.id.busstop_information), 5, 5);
		// Waiting for the task to end first makes the next toast read the one the failed lookup
		// raised.
		waitFor(() -> !route.executingTask);
		assertEquals("No bus stop at 42.2,-8.8", toast());
	}
}
