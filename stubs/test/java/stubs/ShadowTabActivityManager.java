/*
 * Stand-in for LocalActivityManager, which can't start a TabActivity's tab activities under
 * Robolectric on SDK 35: starts each tab's activity through Robolectric and hands its content
 * to the TabHost. The nested shadows, with nothing of their own, put back the platform's TabHost,
 * TabSpec, TabActivity and ActivityGroup in place of Robolectric's, which never start a tab.
 */
package stubs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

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

	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class PlatformActivityGroup extends ShadowActivity {
	}
}
