/*
 * Reads an optional Calendar from the starting intent's extras under FlowManager.CALENDAR_DATA, or
 * else takes the current time. It loads that Calendar's date into the date picker, and its hour
 * and minute into a 24-hour time picker. On accept it builds a new Calendar from the two pickers
 * and passes it back through setResult before finishing.
 */
package com.dranotor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Lets the user choose a date and time. Accept returns it under CALENDAR_DATA with RESULT_OK;
 * cancel returns RESULT_CANCELED.
 */
public class Time extends Activity {

	protected DatePicker datePicker;

	protected TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time);

		// Opens on the given calendar, or on the current time.
		Calendar calendar = Calendar.getInstance();
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(FlowManager.CALENDAR_DATA)) {
			// The extra is cast straight to Calendar, so a caller must store a Calendar (which is
			// Serializable) under this key; any other type fails here with ClassCastException.
			calendar = (Calendar) getIntent().getExtras().get(FlowManager.CALENDAR_DATA);
		}

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		// Months are zero-based both in Calendar and in DatePicker, so no offset is applied. The
		// null listener means changes are only read back when accept is pressed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		Button btnAccept = (Button) findViewById(R.id.accept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Calendar chosen = Calendar.getInstance();
				// clear() wipes the seconds and milliseconds left over from getInstance(), so two
				// picks of the same minute give equal calendars.
				chosen.clear();
				chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());

				Intent data = new Intent();
				data.putExtra(FlowManager.CALENDAR_DATA, chosen);
				Time.this.setResult(Activity.RESULT_OK, data);
				Time.this.finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Time.this.setResult(Activity.RESULT_CANCELED);
				Time.this.finish();
			}
		});
	}
}
