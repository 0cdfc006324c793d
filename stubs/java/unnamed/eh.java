// Stand-in for the iFlytek speech SDK's user login, under the obfuscated name the code uses (not served): a speech service, not rebuilt.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class eh {
	private static final eh user = new eh();

	public static eh g() {
		return user;
	}

	/** Logs in with the "appid=..." parameters; an empty appid fails. */
	public void a(Context context, String name, String password, final String params, final ef listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.a(params == null || params.trim().equals("appid=") ? new ee("no appid") : null);
			}
		});
	}
}
