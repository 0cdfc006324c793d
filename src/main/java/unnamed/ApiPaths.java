package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.MDBYMobileInfoBean;

/**
 * Server addresses and the app's ids. The server address is the string setting server_url; every
 * API URL is that address, "/" and the key the caller names.
 */
public class ApiPaths {

	public static String getBaseUrl() {
		return UiUtils.getAppContext().getString(R.string.server_url) + "/";
	}

	public static String getPath(String key) {
		return getBaseUrl() + key;
	}

	public static String getApiPath(String key) {
		return getPath(key);
	}

	public static String getApiUrl(String key) {
		return getPath(key);
	}

	public static String getUrl(String key) {
		return getPath(key);
	}

	public static String buildUrl(String key) {
		return getPath(key);
	}

	public static String getPlazaPath(String key) {
		return getPath(key);
	}

	public static String getPluginUrl(String key) {
		return getPath(key);
	}

	// ids of this app on its server
	public static String getUid() {
		return "1";
	}

	public static String getAid() {
		return "1";
	}

	public static String getAppId() {
		return "1";
	}

	public static String getFixVersion() {
		return "0";
	}

	// app ids given by the share and speech SDKs
	public static String getValue(String key) {
		return "weiXinID".equals(key) ? "wx0000000000000000" : "xunFeiKey".equals(key) ? "00000000" : null;
	}

	// imsi holds the SIM operator code and mobile stays empty: the phone's own ids need a privileged permission
	public static MDBYMobileInfoBean getDeviceInfo(Context context) {
		MDBYMobileInfoBean info = new MDBYMobileInfoBean();
		info.setDeviceCode(NetworkChecker.getDeviceId(context));
		info.setImsi(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
		info.setMobile("");
		info.setModel(Build.MODEL);
		info.setVersionCode(String.valueOf(AppUtil.getVersionCode(context)));
		return info;
	}
}
