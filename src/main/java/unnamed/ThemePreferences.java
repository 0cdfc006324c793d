/*
 * Stores the theme type, theme file name and style name in a private SharedPreferences file. The
 * values are mirrored in fields, so the getters never touch storage.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 处理主题信息的保存和读取操作
 * 
 * 
 */
public class ThemePreferences {

	final String prefsFileName = "theme_info_file.xml";
	final String themeTypeKey = "theme_type";
	final String themeFileKey = "theme_fileName";
	final String styleFileKey = "style_file";

	SharedPreferences preferences = null;

	int themeType = 0;
	String themeFileName = null;

	String styleFile = "yellow";
	
	String versionTag = "version_tag";

	public ThemePreferences(Context context) {
		preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// Fields start from the saved values, else type 0, no file name, style "yellow"; the getters
		// return these fields.
		themeType = preferences.getInt(themeTypeKey, 0);
		themeFileName = preferences.getString(themeFileKey, null);
		styleFile = preferences.getString(styleFileKey, "yellow");

	}

	public int getThemeType() {
		return this.themeType;
	}

	public String getThemeFileName() {
		return this.themeFileName;
	}

	public void save(int themeType, String themeFileName) {
		this.themeType = themeType;
		this.themeFileName = themeFileName;
		persist();
	}

	public void setStyle(String style) {
		this.styleFile = style;
		// Writes only the style key, and commit() saves it synchronously; "style_file" is the same
		// key as styleFileKey.
		preferences.edit().putString("style_file", this.styleFile).commit();
	}

	public String getStyleFile() {
		return this.styleFile;
	}

	private void persist() {
		// Writes all three values in one commit, so save also rewrites the current style.
		preferences.edit().putInt(themeTypeKey, themeType).putString(themeFileKey, themeFileName).putString(styleFileKey, styleFile).commit();
	}

}
