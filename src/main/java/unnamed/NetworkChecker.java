package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Device helpers: storage card, user agent, screen, device id, form fields and links.
 */
public class NetworkChecker {

	// whether a storage card is mounted
	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Form fields from a map's entries or from a bean's own fields.
	 */
	public static List<NameValuePair> toNameValuePairs(Object bean) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (bean instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) bean).entrySet()) {
				pairs.add(new BasicNameValuePair(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString()));
			}
			return pairs;
		}
		for (Field f : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			try {
				Object v = f.get(bean);
				pairs.add(new BasicNameValuePair(f.getName(), v == null ? null : v.toString()));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return pairs;
	}

	// a link from a page opens in the app's web screen, not as an ad
	public static void openUrl(Activity activity, String url, String title) {
		UiUtils.openSplashAd(activity, url, title, "not_ad");
	}
}
