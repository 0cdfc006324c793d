/*
 * Process-wide holder for the current theme selection: the type, the skin file name and the style
 * file, loaded from ThemePreferences when the instance is first created. setTheme and setStyle
 * save the change, refresh the ThemeResources2 instance, then call every registered ThemeListener
 * in the order they were added. The path getters turn these values into locations under the app's
 * files directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeConfig {
	
	static ThemeConfig instance = null;
	
	ThemePreferences prefs = null;
	
	String themeRoot = "/torvivex/theme";

	//类型是外部，则填写主题文件的名字，否则为null
	//0：内置主题
	//1：外置主题
	int themeType;
	String themeFileName;

	String styleFile = null;

	Context context = null;

	List<ThemeListener> listeners = null;

	/**
	 * Created lazily without locking; the first caller's context is kept and used for all later
	 * calls.
	 */
	public static ThemeConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeConfig(context);
		}
		return instance;
	}

	private ThemeConfig(Context context) {
		prefs = new ThemePreferences(context);
		themeType = prefs.getThemeType();
		themeFileName = prefs.getThemeFileName();
		styleFile  = prefs.getStyleFile();

		listeners = new ArrayList<ThemeListener>();
		this.context = context;
	};

	public int getThemeType() {
		return this.themeType;
	}

	public String getThemeFileName() {
		return this.themeFileName;
	}

	public String getStyleFile() {
		// Reads from prefs rather than from the styleFile field; setStyle updates both.
		return prefs.getStyleFile();
	}

	public void addListener(ThemeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		};
	}

	public void removeListener(ThemeListener listener){
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		};
	}

	private void notifyListeners() {
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			listeners.get(i).onThemeChanged();
		};
	}
	
	public void setTheme(Context context, int themeType, String themeFileName) {
		this.themeType = themeType;
		this.themeFileName = themeFileName;
		prefs.save(themeType, themeFileName);
		ThemeResources2.getInstance(this.context).refresh();
		notifyListeners();
	}

	public void setStyle(String styleFile) {
		prefs.setStyle(styleFile);
		this.styleFile = styleFile;
		// Re-applies the current theme so that a style change runs the same save, refresh and
		// notify steps.
		setTheme(this.context, this.themeType, this.themeFileName);
	}
	
	public String getStylePath() {
		// For the style "yellow" this gives <files dir>/theme/style/yellow.
		return context.getFilesDir().getAbsolutePath() + "/theme/style" + File.separator + styleFile;
	}
	
	public String getSkinPath() {
		// Type 1 maps to the unzipped skin folder, for example <files dir>/theme/skin/name; any
		// other type yields the app's package name.
		return themeType == 1 ? context.getFilesDir().getAbsolutePath() + "/theme/skin" + File.separator + themeFileName : context.getPackageName();
	}
	
}
