/*
 * Looks up bus stops around an Address carried in an Intent without blocking the UI thread, and
 * hands the same Intent back to a SearchStop context. onPreExecute shows a progress dialog that
 * cannot be cancelled. doInBackground asks RouteService for stops at the address's latitude and
 * longitude and stores them under BUS_STOP_DATA_LIST. onPostExecute then dismisses the dialog and
 * calls resultBusStop. Exceptions are logged and their message is put under ERROR_MESSAGE rather
 * than thrown.
 */
package com.dranotor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotor.Application;
import com.dranotor.FlowManager;
import com.dranotor.R;
import com.dranotor.SearchStop;
import com.dranotor.service.BusStop;
import com.dranotor.service.RouteService;

import java.io.Serializable;
import java.util.List;

/**
 * Task to retrieve bus stops near a point
 */
public class BusStopTask extends AsyncTask<Intent, Void, Intent> {
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; AsyncTask runs both on the UI thread
	 * in that order, so it is set by the time it is dismissed.
	 */
	protected ProgressDialog dialog = null;
	protected Context context;
	
	/**
	 * Creates the task for the given context
	 */
	public BusStopTask(Context context) {
		this.context = context;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.wait));
		dialog.setMessage(context.getResources().getString(R.string.busstoplocation));
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void onPostExecute(Intent result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Only a SearchStop receives the result; for any other context the dialog closes and the
		// Intent is dropped.
		if (context instanceof SearchStop) {
			((SearchStop) context).resultBusStop(result);
		}
	}

	@Override
	protected Intent doInBackground(Intent... params) {

		// Only the first Intent is used, and it is also the return value, so results are added to
		// the caller's own Intent.
		Intent currentIntent = params[0];
		
		try {
			if (currentIntent.getExtras().containsKey(FlowManager.POSITION_ADDRESS_DATA)) {

				Object value = currentIntent.getExtras().get(FlowManager.POSITION_ADDRESS_DATA);
				List<BusStop> busStopList = null;
				
				// Any other value type leaves the list null, so no list extra is added.
				if (value instanceof Address) {
					busStopList = RouteService.getBusStops(((Address) value).getLatitude(), ((Address) value).getLongitude());
				}
				
				// An empty list is stored too, so the caller can tell "no stops near" from a failure.
				if (busStopList != null) {
					currentIntent.putExtra(FlowManager.BUS_STOP_DATA_LIST, (Serializable)busStopList);
				}
			}

		} catch (Exception e) {
			// Any exception ends the lookup; the message goes into the Intent so the receiver can
			// report it.
			Log.e(Application.NAME, e.getMessage(), e);
			currentIntent.putExtra(FlowManager.ERROR_MESSAGE, e.getMessage());
		}

		return currentIntent;
	}

}
