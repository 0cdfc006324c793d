/*
 * Public fields hold an app's icon, names and version numbers. The two getters only mirror
 * packageName and versionCode.
 */
package com.torvivex.client.bean;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public Drawable appIcon;
	public String appName, packageName, versionName;
	public int versionCode;
	public String getPackageName() { return packageName; }
	public int getVersionCode() { return versionCode; }
}
