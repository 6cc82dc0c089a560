/*
 * Computes a route between two addresses without blocking the UI thread, and hands the resulting
 * NavigationDataSet to a Vitrasa context. execute takes four arguments in order: the start
 * Address, the final Address, and two optional Calendar values for start and end time.
 * RouteService.getRouteKMLString does the work while a progress dialog is shown. On an exception
 * the task logs it and delivers null.
 */
package com.dranotor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotor.Application;
import com.dranotor.R;
import com.dranotor.Vitrasa;
import com.dranotor.service.NavigationDataSet;
import com.dranotor.service.RouteService;

import java.util.Calendar;

/**
 * Task to retrieve a route
 */
public class RouteTask extends AsyncTask<Object, Integer, NavigationDataSet> {
	
	protected ProgressDialog dialog = null;
	protected Context context;
	
	/**
	 * Creates the task for the given context
	 */
	public RouteTask(Context context) {
		this.context = context;
	}

	@Override
	protected NavigationDataSet doInBackground(Object... data) {
		// Arguments are read by position, so callers must pass them in exactly this order.
		Address startAddress = (Address) data[0];
		Address finalAddress = (Address) data[1];
		
		Calendar startTime = null;
		// instanceof is false for null too, so a null or non-Calendar slot means no time limit is
		// passed.
		if (data[2] instanceof Calendar) {
			startTime = (Calendar) data[2];
		}
		
		Calendar finalTime = null;
		if (data[3] instanceof Calendar) {
			finalTime = (Calendar) data[3];
		}
		
		// Stays null when the service throws, which is what onPostExecute then receives.
		NavigationDataSet navigationDataSet = null;
	
		try {
			navigationDataSet = RouteService.getRouteKMLString( startAddress, finalAddress, startTime, finalTime);
		} catch (Exception e) {
			Log.e(Application.NAME, e.getMessage(), e);
		}
		
		return navigationDataSet;
	}
						
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.wait));
		dialog.setMessage(context.getResources().getString(R.string.calculating_route));
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void onPostExecute(NavigationDataSet result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Only a Vitrasa gets the route; other contexts just lose the dialog.
		if (context instanceof Vitrasa) {
			((Vitrasa) context).retrieveRoute(result);
		}
	}

}
