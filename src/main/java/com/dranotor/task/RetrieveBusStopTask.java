/*
 * Fetches information about the next buses at a stop without blocking the UI thread, using
 * latitude and longitude extras of an Intent. It returns that same Intent, with the results, to a
 * Route context. A progress dialog that cannot be cancelled covers the work. RouteService's list
 * is stored under BUS_DATA_LIST, and onPostExecute dismisses the dialog and calls showBusList.
 * Exceptions are logged and their message is stored under ERROR_MESSAGE instead of propagating.
 */
package com.dranotor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotor.Application;
import com.dranotor.FlowManager;
import com.dranotor.R;
import com.dranotor.Route;
import com.dranotor.service.BusInfo;
import com.dranotor.service.RouteService;

import java.io.Serializable;
import java.util.List;

/**
 * Task to retrieve next bus near a stop
 */
public class RetrieveBusStopTask extends AsyncTask<Intent, Void, Intent> {
	
	protected ProgressDialog dialog = null;
	protected Context context;
	
	/**
	 * Creates the task for the given context
	 */
	public RetrieveBusStopTask(Context context) {
		this.context = context;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.wait));
		dialog.setMessage(context.getResources().getString(R.string.retrieve_busstop));
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void onPostExecute(Intent result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Only a Route receives the result; other contexts just lose the dialog.
		if (context instanceof Route) {
			((Route) context).showBusList(result);
		}
	}

	@Override
	protected Intent doInBackground(Intent... params) {

		Intent currentIntent = params[0];
		
		try {
			// Both coordinates are required; if either is absent the Intent comes back unchanged,
			// with neither a list nor an error.
			if (currentIntent.getExtras().containsKey(FlowManager.LATITUDE_DATA) && currentIntent.getExtras().containsKey(FlowManager.LONGITUDE_DATA)) {

				// Coordinates travel as text: a stored double 42.23 becomes "42.23" before it
				// reaches the service.
				String latitude = currentIntent.getExtras().get(FlowManager.LATITUDE_DATA).toString();
				String longitude = currentIntent.getExtras().getString(FlowManager.LONGITUDE_DATA).toString();
				
				List<BusInfo> busInfoList = RouteService.getBusStopInfo(latitude, longitude);
				
				// A null list adds no BUS_DATA_LIST extra, so the receiver must cope with its
				// absence.
				if (busInfoList != null) {
					currentIntent.putExtra(FlowManager.BUS_DATA_LIST, (Serializable)busInfoList);
				}
			}

		} catch (Exception e) {
			Log.e(Application.NAME, e.getMessage(), e);
			currentIntent.putExtra(FlowManager.ERROR_MESSAGE, e.getMessage());
		}

		return currentIntent;
	}

}
