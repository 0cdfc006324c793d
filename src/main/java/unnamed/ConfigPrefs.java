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

	// Read threads are kept as one "#"-joined string under "cache_list_id", matched as whole entries.
	public static boolean isThreadRead(String tid) {
		return (getConfig("cache_list_id", "") + "#").indexOf("#" + tid + "#") >= 0;
	}

	public static void clearConfig() {
		UiUtils.getAppContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

}
