package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Logs how long each activity stays in the foreground.
 */
public class ActivityTracker {
	private static long resumedAt;

	public static void onActivityResumed(Activity activity) {
		resumedAt = System.currentTimeMillis();
	}

	public static void onActivityPaused(Activity activity) {
		Log.i("Torvivex", activity.getClass().getName() + " shown " + (System.currentTimeMillis() - resumedAt) + " ms");
	}
}
