/*
 * Activity whose only work is showing the helproute layout when it is created.
 */
package com.dranotor.help;

import android.app.Activity;
import android.os.Bundle;

import com.dranotor.R;

public class RouteHelp extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helproute);
	}
}
