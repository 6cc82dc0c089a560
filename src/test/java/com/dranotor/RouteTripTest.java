/*
 * Plans whole trips through the Vitrasa screen. The test types a source and a destination, sets a
 * departure or arrival Calendar on the activity, presses send and builds the ResultActivity that
 * send starts. Tab 0 is read as the list of steps and tab 1 as the Route map, whose overlays,
 * drawn pixels and menu actions are checked. Native graphics mode makes the screenshot hold real
 * pixels. Inputs that cannot be planned are checked through the toast that send shows.
 * ServiceServer is started once before the tests.
 */
package com.dranotor;

import static com.dranotor.UserActions.fix;
import static com.dranotor.UserActions.nextStarted;
import static com.dranotor.UserActions.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Calendar;

import stubs.ServiceServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteTripTest {

	@BeforeClass
	public static void services() throws IOException {
		ServiceServer.start();
	}

	private static Vitrasa typed(String source, String destination) {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		((TextView) vitrasa.findViewById(R.id.editSource)).setText(source);
		((TextView) vitrasa.findViewById(R.id.editDestination)).setText(destination);
		return vitrasa;
	}

	private static ResultActivity plan(Vitrasa vitrasa) {
		vitrasa.findViewById(R.id.send).performClick();
		// The intent started by send is built into a ResultActivity and set up, which creates its
		// tabs.
		return Robolectric.buildActivity(ResultActivity.class, nextStarted(vitrasa)).setup().get();
	}

	/** The texts of a summary row: place, step, start and end time. */
	private static String row(ResumeActivity resume, int position) {
		// getView with a null convertView inflates a new row, so each call reads the adapter's
		// current data for that position.
		View row = resume.getListAdapter().getView(position, null, resume.getListView());
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.row_toptext, R.id.row_name, R.id.start_time, R.id.end_time }) {
			texts.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		// Every row must also carry an icon, or row() fails the test.
		assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
		return texts.toString();
	}

	@Test
	public void tripShowsItsStepsAndItsMap() throws IOException {
		Vitrasa vitrasa = typed("Porta do Sol", "Bouzas");
		vitrasa.sourceCalendar = Calendar.getInstance();
		// set takes year, zero-based month, day, hour and minute. Hour 8, minute 0 makes this a
		// trip that leaves at 08:00, which the 08: times in the rows follow.
		vitrasa.sourceCalendar.set(2026, 11, 24, 8, 0);
		ResultActivity result = plan(vitrasa);

		ResumeActivity resume = (ResumeActivity) result.getCurrentActivity();
		ListAdapter steps = resume.getListAdapter();
		assertEquals(4, steps.getCount());
		// Row text reads place|step|start|end|. The first walk reads "Andar N m." and both of its
		// times fall in the 08 hour.
		assertTrue(row(resume, 0), row(resume, 0).matches("Porta do Sol\\|Andar \\d+ m\\.\\|08:\\d\\d\\|08:\\d\\d\\|"));
		assertTrue(row(resume, 1), row(resume, 1).startsWith("Porta do Sol|11|08:"));
		assertTrue(row(resume, 2), row(resume, 2).startsWith("Bouzas|Andar "));
		assertTrue(row(resume, 3), row(resume, 3).startsWith("Porto de Bouzas|"));

		result.getTabHost().setCurrentTab(1);
		// Switching to tab 1 brings up the Route activity, and idle() lets it finish its work
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Route route = (Route) result.getCurrentActivity();
		assertEquals(5, route.busstopOverlay.size());
		// In E6 units, 42238500 is 42.2385 degrees, the centre MapPickTest expects for Porta do
		// Sol; 42226000 is the 42.2260 it expects for stop 114.
		assertEquals(42238500, route.sourceOverlay.getItem(0).getPoint().getLatitudeE6());
		assertEquals(42226000, route.destinationOverlay.getItem(0).getPoint().getLatitudeE6());

		// The bus leg is drawn in line 11's colour halfway between its first two stops.
		Bitmap shot = Start.screenshot(result, "route-map");
		GeoPoint a = route.busstopOverlay.getItem(0).getPoint(), b = route.busstopOverlay.getItem(1).getPoint();
		// The midpoint of the first two stops is averaged in E6 units and projected to map-view
		// pixels. Adding the view's offset in the window gives the bitmap pixel, because the
		// screenshot covers the whole window.
		Point p = route.mapView.getProjection().toPixels(new GeoPoint((a.getLatitudeE6() + b.getLatitudeE6()) / 2,
				(a.getLongitudeE6() + b.getLongitudeE6()) / 2), null);
		int[] at = new int[2];
		route.mapView.getLocationInWindow(at);
		assertEquals(Color.parseColor("#FF2E7D32"), shot.getPixel(at[0] + p.x, at[1] + p.y));

		// Zoom 19 is set first so that the route menu item must zoom out. Afterwards the centre
		// latitude must be (42238500 + 42226000) / 2 = 42232250.
		route.mc.setZoom(19);
		shadowOf(route).clickMenuItem(R.id.itemRoute);
		assertTrue(route.mapView.getZoomLevel() < 19);
		assertEquals((42238500 + 42226000) / 2, route.mapView.getMapCenter().getLatitudeE6());
		// A new fix followed by the position item must recentre the map on 42.2290, which is
		// 42229000 in E6 units.
		fix(route, 42.2290, -8.7210);
		shadowOf(route).clickMenuItem(R.id.itemPosition);
		assertEquals(42229000, route.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void arrivalTimeTripEndsByThatTime() {
		Vitrasa vitrasa = typed("Praza de España", "Samil");
		vitrasa.destinationCalendar = Calendar.getInstance();
		// Setting destinationCalendar instead of sourceCalendar asks for a trip that arrives by
		// 10:00.
		vitrasa.destinationCalendar.set(2026, 11, 24, 10, 0);
		ResultActivity result = plan(vitrasa);
		ResumeActivity resume = (ResumeActivity) result.getCurrentActivity();
		assertTrue(row(resume, 1), row(resume, 1).startsWith("Praza de España|4C|09:"));
		String lastWalk = row(resume, 2);
		// Takes the five characters before the trailing "|", so "...|09:58|" yields "09:58".
		String end = lastWalk.substring(lastWalk.length() - 6, lastWalk.length() - 1);
		// Zero-padded HH:mm strings compare in time order, so the last walk must end after 09:47
		// and no later than 10:00.
		assertTrue(lastWalk, end.compareTo("09:47") > 0 && end.compareTo("10:00") <= 0);
		assertTrue(row(resume, 3).startsWith("Praia de Samil|"));
	}

	@Test
	public void unplannableOrUnknownTripsSayWhy() {
		Vitrasa vitrasa = typed("Campus universitario", "Porta do Sol");
		vitrasa.findViewById(R.id.send).performClick();
		// A trip that cannot be planned gives calculating_route_error. The next cases expect
		// invalid_source_address for an unknown source and invalid_destination_address for an
		// empty destination.
		assertEquals(vitrasa.getString(R.string.calculating_route_error), toast());

		vitrasa = typed("Xunqueira", "Porta do Sol");
		vitrasa.findViewById(R.id.send).performClick();
		assertEquals(vitrasa.getString(R.string.invalid_source_address), toast());

		vitrasa = typed("Porta do Sol", "");
		vitrasa.findViewById(R.id.send).performClick();
		assertEquals(vitrasa.getString(R.string.invalid_destination_address), toast());
	}
}
