// Stand-in for the WeChat open SDK's API factory, under the name the code uses (not served).
package unnamed;

import android.content.Context;

public class ShareApiFactory {
	public static ShareApi create(Context context, String appId, boolean checkSignature) {
		return new ShareApi(appId);
	}
}
