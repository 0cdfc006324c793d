// Stand-in for the Rong IM SDK's RongIM (not served): a chat service, not rebuilt; connect answers as the service would,
// and a connect of the user it holds with another token (a login on another device) reports that user kicked offline.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

public class RongIM {
	private static final RongIM instance = new RongIM();
	private static LocationProvider locationProvider;
	private static RongIMClient.ConnectionStatusListener connectionStatusListener;
	private final RongIMClient client = new RongIMClient();
	private String userId, token;

	public static RongIM getInstance() {
		return instance;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	/** Tokens are issued as "ry-<userId>-<secret>": success with that user id; an empty token is an error, another form incorrect. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(token)) {
					callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
				} else if (!token.matches("ry-.+-.+")) {
					callback.onTokenIncorrect();
				} else {
					String userId = token.substring(3, token.lastIndexOf('-'));
					if (userId.equals(instance.userId) && !token.equals(instance.token) && connectionStatusListener != null) {
						connectionStatusListener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
					}
					instance.userId = userId;
					instance.token = token;
					callback.onSuccess(instance.userId);
				}
			}
		});
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void logout() {
		userId = null;
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
		}
	}
}
