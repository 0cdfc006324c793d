/*
 * Static wrappers that pass a tag and message to android.util.Log and return its result.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {

	public static int logDebug(String tag, String msg) {
		return Log.d(tag, msg);
	}
	
	public static int logInfo(String tag, String msg) {
		return Log.i(tag, msg);
	}
	
	public static int logError(String tag, String msg) {
		return Log.e(tag, msg);
	}

}
