package unnamed;

import android.content.Context;

public class ConfigPrefs {

	// 保存用户 配置信息
	public static String getConfig(String key, String defaultValue) {
		return UiUtils
				.getAppContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}

	// 设置
	public static void setConfig(String key, String value) {
		UiUtils.getAppContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();

	}

	public static void clearConfig() {
		UiUtils.getAppContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

}
