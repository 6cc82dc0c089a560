/*
 * Checks under Robolectric that Vitrasa keeps either a departure or an arrival time, not both.
 * Each choice opens the Time screen from a menu item, sets its pickers and presses accept or
 * cancel. Robolectric does not hand a finished activity's result back, so choose passes Time's
 * result code and intent to Vitrasa itself before the assertions read the panels and calendars.
 */
package com.dranotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

	/** Opens the time screen from the menu item and presses the button after choosing the time. */
	private static void choose(Vitrasa vitrasa, int item, int hour, int minute, int button) {
		shadowOf(vitrasa).clickMenuItem(item);
		Intent intent = shadowOf(vitrasa).getNextStartedActivity();
		Time time = Robolectric.buildActivity(Time.class, intent).setup().get();
		((DatePicker) time.findViewById(R.id.date_picker)).updateDate(2026, 11, 24);
		((TimePicker) time.findViewById(R.id.time_picker)).setCurrentHour(hour);
		((TimePicker) time.findViewById(R.id.time_picker)).setCurrentMinute(minute);
		// Month 11 set above is December, as DatePicker months count from zero, hence the expected
		// 24/12/26.
		time.findViewById(button).performClick();
		shadowOf(vitrasa).receiveResult(intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
	}

	@Test
	public void departureAndArrivalTimesExcludeEachOther() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		choose(vitrasa, R.id.itemSource, 9, 30, R.id.accept);
		assertEquals(View.VISIBLE, vitrasa.sourcePanel.getVisibility());
		assertEquals("09:30 24/12/26", ((TextView) vitrasa.findViewById(R.id.sourceDate)).getText().toString());

		choose(vitrasa, R.id.itemDestination, 18, 45, R.id.accept);
		// Choosing an arrival hides the departure panel and drops its calendar.
		assertEquals(View.GONE, vitrasa.sourcePanel.getVisibility());
		assertNull(vitrasa.sourceCalendar);
		assertEquals("18:45 24/12/26", ((TextView) vitrasa.findViewById(R.id.destinationDate)).getText().toString());

		choose(vitrasa, R.id.itemDestination, 7, 5, R.id.cancel);
		// A cancelled choice leaves the arrival shown before.
		assertEquals("18:45 24/12/26", ((TextView) vitrasa.findViewById(R.id.destinationDate)).getText().toString());

		vitrasa.findViewById(R.id.destinationClear).performClick();
		assertEquals(View.GONE, vitrasa.destinationPanel.getVisibility());
		assertNull(vitrasa.destinationCalendar);
	}
}
