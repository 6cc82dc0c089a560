package com.dranotor;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Shows a route result as two tabs, a summary list and a map, built from the same extras.
 */
public class ResultActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost

		Bundle bundle = this.getIntent().getExtras();

		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab
		intent = new Intent().setClass(this, ResumeActivity.class);
		// Each tab activity gets the full bundle, so ROUTE_DATA reaches both.
		intent.putExtras(bundle);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("detail").setIndicator(res.getString(R.string.resume),
				res.getDrawable(R.drawable.ic_detail)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, Route.class);
		intent.putExtras(bundle);

		spec = tabHost.newTabSpec("ruta").setIndicator(res.getString(R.string.grafico),
				res.getDrawable(R.drawable.ic_map)).setContent(intent);
		tabHost.addTab(spec);

		// Opens on the summary tab, the first one added.
		tabHost.setCurrentTab(0);

	}
}
