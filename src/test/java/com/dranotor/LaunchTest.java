/*
 * Checks the app's entry points under Robolectric. The manifest must list Vitrasa and SearchStop
 * as launcher activities, and the partner logo must start a view intent. With both mobile and
 * Wi-Fi reported as disconnected, the three network buttons must only show the not_network toast
 * and start nothing. Each screen's help menu item must open its own help activity showing the
 * expected text. Every test sets up its own activities, so the tests share no state.
 */
package com.dranotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dranotor.help.RouteHelp;
import com.dranotor.help.StopHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void bothSearchScreensAreLaunchers() {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app, so launcher activities from other packages
		// cannot make the list pass.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dranotor");
		List<String> launchers = new ArrayList<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			launchers.add(info.activityInfo.name);
		}
		assertTrue(launchers.contains(Vitrasa.class.getName()));
		assertTrue(launchers.contains(SearchStop.class.getName()));
	}

	@Test
	public void partnerLogoOpensThePartnerSite() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		// The click must start an ACTION_VIEW intent; getNextStartedActivity returns that intent
		// without launching anything.
		vitrasa.findViewById(R.id.inteco).performClick();
		Intent view = shadowOf(vitrasa).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.partner-site.example", view.getDataString());
	}

	@Test
	public void withoutNetworkTheButtonsSayNotNetwork() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		ConnectivityManager connectivity = (ConnectivityManager) vitrasa.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Each type gets a disconnected NetworkInfo, so a connectivity check on either type
			// reports no connection.
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type,
					0, true, NetworkInfo.State.DISCONNECTED));
		}
		((TextView) vitrasa.findViewById(R.id.editSource)).setText("Porta do Sol");
		// A source text is set first so the toast cannot be a complaint about an empty field. Each
		// click must add exactly one toast, and that toast must be not_network.
		for (int button : new int[] { R.id.mapSource, R.id.queryDestination, R.id.send }) {
			int shown = ShadowToast.shownToastCount();
			vitrasa.findViewById(button).performClick();
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(vitrasa.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
		}
		// Null here means no click started another screen while the device was offline.
		assertNull(shadowOf(vitrasa).getNextStartedActivity());
	}

	@Test
	public void helpMenusOpenTheirHelpScreens() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		assertTrue(shadowOf(vitrasa).clickMenuItem(R.id.itemHelp));
		Intent routeHelp = shadowOf(vitrasa).getNextStartedActivity();
		assertEquals(RouteHelp.class.getName(), routeHelp.getComponent().getClassName());
		// The started intent is built into a real RouteHelp, so its layout is inflated and its
		// text view can be compared with the string resource.
		RouteHelp help = Robolectric.buildActivity(RouteHelp.class, routeHelp).setup().get();
		assertEquals(help.getString(R.string.help_route_item6),
				((TextView) help.findViewById(R.id.help_route_item6)).getText().toString());

		SearchStop searchStop = Robolectric.setupActivity(SearchStop.class);
		assertTrue(shadowOf(searchStop).clickMenuItem(R.id.itemHelp));
		Intent stopHelp = shadowOf(searchStop).getNextStartedActivity();
		StopHelp help2 = Robolectric.buildActivity(StopHelp.class, stopHelp).setup().get();
		assertEquals(help2.getString(R.string.help_stop_item1),
				((TextView) help2.findViewById(R.id.help_stop_item1)).getText().toString());
	}
}
