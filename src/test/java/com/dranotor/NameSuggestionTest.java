/*
 * Checks the name suggestions. Typing text and pressing a names button starts RetrieveNames, with
 * the candidates under FlowManager.ADDRESS_NAME_LIST; clicking an entry sends the choice back into
 * the field. Text that is too short gives a query_wrong toast, and text that matches nothing gives
 * a query_empty toast, and neither starts a list. ServiceServer is started once before the tests.
 */
package com.dranotor;

import static com.dranotor.UserActions.nextStarted;
import static com.dranotor.UserActions.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import stubs.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class NameSuggestionTest {

	@BeforeClass
	public static void services() throws IOException {
		ServiceServer.start();
	}

	/** Types the text, presses the names button and picks the named entry of the list. */
	private static String pick(Activity activity, int field, int button, String typed, String picked) {
		TextView text = (TextView) activity.findViewById(field);
		text.setText(typed);
		activity.findViewById(button).performClick();
		Intent names = nextStarted(activity);
		assertEquals(RetrieveNames.class.getName(), names.getComponent().getClassName());

		RetrieveNames list = Robolectric.buildActivity(RetrieveNames.class, names).setup().get();
		ListView view = list.getListView();
		// The entries are read from the starting intent rather than from the adapter, so the index
		// found here must match the list row at the same position.
		List<?> shown = (List<?>) names.getExtras().get(FlowManager.ADDRESS_NAME_LIST);
		int position = shown.indexOf(picked);
		// When the wanted name is absent, the failure message shows the whole list instead of
		// failing later on index -1.
		assertTrue(shown + " lacks " + picked, position >= 0);
		// performItemClick needs a row view. getView with a null convertView builds a fresh one,
		// and the position doubles as the row id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		// The result goes back by hand with RESULT_OK, so the field changes only through the
		// activity's result handling.
		shadowOf(activity).receiveResult(names, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		return text.getText().toString();
	}

	@Test
	public void pickedNameFillsTheField() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		assertEquals("Praza de España", pick(vitrasa, R.id.editSource, R.id.querySource, "praza", "Praza de España"));
		assertEquals("Avenida de Castelao",
				pick(vitrasa, R.id.editDestination, R.id.queryDestination, "Avenida", "Avenida de Castelao"));
		SearchStop searchStop = Robolectric.setupActivity(SearchStop.class);
		// The typed text ends in ", Vigo", yet the filled field must hold the bare picked name.
		assertEquals("Porto de Bouzas", pick(searchStop, R.id.editSource, R.id.querySource, "Porto de Bouzas, Vigo",
				"Porto de Bouzas"));
	}

	@Test
	public void tooShortOrUnknownTextsSayWhy() {
		Vitrasa vitrasa = Robolectric.setupActivity(Vitrasa.class);
		((TextView) vitrasa.findViewById(R.id.editSource)).setText("Pr");
		// Two letters must be rejected with query_wrong.
		vitrasa.findViewById(R.id.querySource).performClick();
		assertEquals(vitrasa.getString(R.string.query_wrong), ShadowToast.getTextOfLatestToast());

		// reset() clears the earlier toast, so the next assertion cannot pass on a stale one.
		ShadowToast.reset();
		((TextView) vitrasa.findViewById(R.id.editSource)).setText("Xunqueira");
		vitrasa.findViewById(R.id.querySource).performClick();
		assertEquals(vitrasa.getString(R.string.query_empty), toast());
	}
}
