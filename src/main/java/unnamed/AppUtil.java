/*
 * Reads package manager data: this app's version code and every installed package as AppInfo
 * records. It also launches another app by its package name.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvivex.client.bean.AppInfo;

import java.util.ArrayList;

public class AppUtil {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup of this app's own package reports version code 0.
			return 0;
		}
	}

	public static ArrayList<AppInfo> getInstalledApps(Context context) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
			AppInfo app = new AppInfo();
			app.packageName = p.packageName;
			app.versionName = p.versionName;
			app.versionCode = p.versionCode;
			apps.add(app);
		}
		return apps;
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launchable activity gives a null intent and is skipped silently.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
