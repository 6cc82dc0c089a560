/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves: a plain map with no tiles, only what this app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
