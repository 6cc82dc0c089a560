/*
 * List screen that only runs superclass setup, setting no content or adapter.
 */
package com.dranotor;

import android.app.ListActivity;
import android.os.Bundle;

public class DetailActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
