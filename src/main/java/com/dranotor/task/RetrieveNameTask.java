/*
 * Looks up address names that match a typed name without blocking the UI thread. It returns them
 * in the same Intent to either a Vitrasa or a SearchStop context. The name comes from the
 * ADDRESS_NAME_DATA extra and is trimmed at its last comma. It is then passed with the context to
 * RouteService.getAddressList, and the result is stored under ADDRESS_NAME_LIST. A progress dialog
 * spans the work. Exceptions are logged and their message is stored under ERROR_MESSAGE.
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
import com.dranotor.SearchStop;
import com.dranotor.Vitrasa;
import com.dranotor.service.RouteService;

import java.io.Serializable;
import java.util.List;

/**
 * Task to retrieve addresses with a particular name
 */
public class RetrieveNameTask extends AsyncTask<Intent, Void, Intent> {
	
	protected ProgressDialog dialog = null;
	protected Context context;
	
	/**
	 * Creates the task for the given context
	 */
	public RetrieveNameTask(Context context) {
		this.context = context;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.wait));
		dialog.setMessage(context.getResources().getString(R.string.retrieve_name));
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void onPostExecute(Intent result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Vitrasa is checked first; a context of neither type gets nothing.
		if (context instanceof Vitrasa) {
			((Vitrasa) context).retrieveNameList(result);
		} else if (context instanceof SearchStop) {
			((SearchStop) context).retrieveNameList(result);
		}
	}

	@Override
	protected Intent doInBackground(Intent... params) {

		Intent currentIntent = params[0];
		
		String name = null;
		
		try {
			if (currentIntent.getExtras().containsKey(FlowManager.ADDRESS_NAME_DATA)) {
				// Any stored value is turned into text with toString.
				name = currentIntent.getExtras().get(FlowManager.ADDRESS_NAME_DATA).toString();
				
			}
			
			// Without the name extra no lookup happens and the Intent returns unchanged.
			if (name != null) {
				// Drop the text after the last comma
				int last = name.lastIndexOf(",");
				
				// "Main Street, Town" becomes "Main Street"; "a, b, c" becomes "a, b". With no
				// comma (-1) or a leading comma (0), the whole text is kept.
				if (last > 0) {
					name = name.substring(0, last);
				}
				
				List<String> data = RouteService.getAddressList(context, name);
				
				// A null result adds no ADDRESS_NAME_LIST extra.
				if (data != null) {
					currentIntent.putExtra(FlowManager.ADDRESS_NAME_LIST, (Serializable)data);
				}
			}

		} catch (Exception e) {
			Log.e(Application.NAME, e.getMessage(), e);
			currentIntent.putExtra(FlowManager.ERROR_MESSAGE, e.getMessage());
		}

		return currentIntent;
	}

}
