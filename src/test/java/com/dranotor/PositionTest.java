/*
 * Checks the position buttons. With a location fix set through UserActions.fix, each button fills
 * its field with the address found for that fix and stores it as the screen's source or
 * destination Address. Without a fix, a gps_location_wrong toast appears. With both the GPS and
 * network providers off, the button shows a gps_warning dialog, and its positive button starts the
 * system location settings.
 */
package com.dranotor;

import static com.dranotor.UserActions.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	@Test
	public void positionButtonsFillTheFieldWithTheAddressOfTheFix() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		// The fix is set before each click, so the click sees that position.
		fix(vitrasa, 42.2316, -8.7112);
		vitrasa.findViewById(R.id.gpsSource).performClick();
		assertEquals("Praza de España, Vigo", ((TextView) vitrasa.findViewById(R.id.editSource)).getText().toString());
		assertEquals("Praza de España", vitrasa.sourceAddress.getThoroughfare());

		// A second fix replaces the first, and the destination button must turn it into the
		// destination Address.
		fix(vitrasa, 42.2108, -8.7745);
		vitrasa.findViewById(R.id.gpsDestination).performClick();
		assertEquals("Praia de Samil", vitrasa.destinationAddress.getThoroughfare());

		SearchStop searchStop = Robolectric.setupActivity(SearchStop.class);
		fix(searchStop, 42.2262, -8.7558);
		searchStop.findViewById(R.id.gpsSource).performClick();
		assertEquals("Porto de Bouzas, Vigo", ((TextView) searchStop.findViewById(R.id.editSource)).getText().toString());
	}

	@Test
	public void withoutFixTheButtonSaysSo() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		// No fix was set in this test, so the button has no position to look up.
		vitrasa.findViewById(R.id.gpsDestination).performClick();
		assertEquals(vitrasa.getString(R.string.gps_location_wrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withProvidersOffTheButtonOffersTheLocationSettings() {
		for (Activity activity : new Activity[] { Robolectric.setupActivity(SearchStop.class),
				Robolectric.setupActivity(Vitrasa.class) }) {
			LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
			// Both providers are switched off. The dialog case is checked on each of the two
			// screens in turn.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
			activity.findViewById(R.id.gpsSource).performClick();

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.gps_warning), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// idle() runs the main looper so that work posted by the click finishes before the
			// started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			// The settings app's own screen for the action opens, whatever its class.
			Intent settings = shadowOf(activity).getNextStartedActivity();
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
			// A null component means an implicit intent, resolved by whichever app handles the
			// action rather than by a named class.
			assertNull(settings.getComponent());
			assertFalse(settings.hasCategory(Intent.CATEGORY_LAUNCHER));
		}
	}
}
