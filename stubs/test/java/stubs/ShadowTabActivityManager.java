/*
 * Stand-in for LocalActivityManager, which can't start a TabActivity's tab activities under
 * Robolectric on SDK 35: starts each tab's activity through Robolectric and hands its content
 * to the TabHost.
 */
package stubs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowTabActivityManager {
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		current = activities.get(id);
		if (current == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
					getClass().getClassLoader()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			activities.put(id, current);
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
