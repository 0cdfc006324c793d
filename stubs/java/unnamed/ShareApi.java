// Stand-in for the WeChat open SDK's API object, under the name the code uses (not served): a share service, not rebuilt.
package unnamed;

import android.util.Log;

public class ShareApi {
	/** the API level this stand-in speaks (timeline sharing included) */
	public static final int API_LEVEL = 0x21020001;
	private final String appId;
	private boolean registered;

	ShareApi(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String id) {
		registered = appId.equals(id);
		return registered;
	}

	public int getApiLevel() {
		return API_LEVEL;
	}

	/** Accepts a request with a message once the app is registered. */
	public boolean sendRequest(WxSendMessage.WxSendRequestData req) {
		boolean ok = registered && req.message != null;
		Log.i("ShareApi", "request " + req.transaction + " scene " + req.scene + (ok ? " accepted" : " refused"));
		return ok;
	}
}
