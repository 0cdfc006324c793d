package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import io.rong.app.ImContext;
import io.rong.app.RongBaseContext;
import io.rong.imkit.RongIM;

/**
 * The IM session: its signing key, the last position sent with the IM requests, the connection and
 * the stored IM login (im_name, im_token, ry_token) with the friends saved at login.
 */
public class ImManager implements BDLocationListener {
	private static final ImManager instance = new ImManager();

	// one signing key, built as IMInfoService builds it
	public static String sign = "torvivex" + 2015, SIGN_KEY = sign, appKey = sign;
	public static double longitude, latitude;
	public static long locationTime;

	private LocationClient locationClient;

	public static ImManager getInstance() {
		return instance;
	}

	public static int getUnreadCount() {
		return RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
	}

	// reconnects with the stored token when IM is on and the connection is down
	public static void refresh() {
		RongBaseContext im = RongBaseContext.getInstance();
		String token = im.getSharedKey("ry_token");
		if (AppConfig.imEnabled && !im.isLogined() && !TextUtils.isEmpty(token)) {
			im.connect(im.mContext, token);
		}
	}

	public void init(Activity activity) {
		new ImContext(activity.getApplicationContext());
	}

	public boolean isLoggedIn() {
		return RongBaseContext.getInstance().isLogined();
	}

	public void logout(Context context) {
		disconnect(context);
		clear(context);
	}

	public void clear(Context context) {
		AppPrefs.saveDefaultSetting(context, "im_name", "");
		AppPrefs.saveDefaultSetting(context, "im_token", "");
		AppPrefs.saveDefaultSetting(context, "ry_token", "");
		// the friend table is device-wide: the next user starts without this one's friends
		RongBaseContext.getInstance().deleteUserInfos();
	}

	public void disconnect(Context context) {
		RongBaseContext.getInstance().logout(context);
	}

	// one position fix for the IM requests
	public void startLocation(Context context) {
		if (locationClient == null) {
			locationClient = new LocationClient(context.getApplicationContext());
			locationClient.registerLocationListener(this);
		}
		locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		locationTime = TimeUtil.currentTimeSeconds();
		locationClient.stop();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
