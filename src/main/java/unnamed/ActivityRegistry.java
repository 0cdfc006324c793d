package unnamed;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Stack of the created activities, so that exiting the app can finish them all.
 */
public class ActivityRegistry {
	private static final ActivityRegistry INSTANCE = new ActivityRegistry();

	private final Stack<Activity> activities = new Stack<Activity>();

	public static ActivityRegistry getInstance() {
		return INSTANCE;
	}

	public void register(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.push(activity);
	}

	public void finishAll() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
