/*
 * Activity whose only work is showing the helpstop layout when it is created, holding no state.
 */
package com.dranotor.help;

import android.app.Activity;
import android.os.Bundle;

import com.dranotor.R;

public class StopHelp extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpstop);
    }
}
