/*
 * Shows the bus arrivals passed in the launching intent as a list, one row per BusInfo laid out by
 * BusInfoListViewAdapter. It also shows an optional stop name and the current time, and closes
 * itself when its close text is touched.
 */
package com.dranotor;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dranotor.service.BusInfo;
import com.dranotor.util.BusInfoListViewAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class BusStopActivity extends ListActivity {

	/** Date Format. **/
	protected DateFormat dateFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busstop);

		// The intent must carry extras holding a BusInfo list under BUS_DATA_LIST; the cast is
		// unchecked, and missing extras fail here.
		List<BusInfo> details = (List<BusInfo>) this.getIntent().getExtras().get(FlowManager.BUS_DATA_LIST);
		setListAdapter(new BusInfoListViewAdapter(this, R.layout.bus_item, details));

		TextView close = (TextView) findViewById(R.id.close);
		// Any touch event on the close text finishes the activity, not only a completed click.
		close.setMovementMethod(new LinkMovementMethod() {
			@Override
			public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
				finish();
				return super.onTouchEvent(widget, buffer, event);
			}
		});

		TextView busStopName = (TextView) findViewById(R.id.bus_stop_name);
		// Without NAME_DATA the stop name view keeps its layout text.
		if (this.getIntent().getExtras().containsKey(FlowManager.NAME_DATA)) {
			String name = (String) this.getIntent().getExtras().get(FlowManager.NAME_DATA);
			busStopName.setText(name);
		}

		TextView currentTime = (TextView) findViewById(R.id.bus_stop_time);
		// Formats the current time as 24-hour hours and minutes, e.g. 2:05 pm shows "14:05".
		currentTime.setText(dateFormat.format(System.currentTimeMillis()));
	}

}
